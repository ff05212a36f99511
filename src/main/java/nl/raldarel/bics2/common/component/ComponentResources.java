/*
 * Builds proxy accessors for an interface. Each call opens a fresh Hibernate session and begins a
 * transaction. The factory then builds the real accessor over that session, and the method is
 * invoked on it. The transaction is committed on success, or rolled back when the accessor throws.
 */
package nl.raldarel.bics2.common.component;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.Function;

import javax.inject.Inject;

import nl.technolution.hibernate.IDataTx;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Accessors whose every call runs in its own Hibernate session and transaction.
 */
public final class ComponentResources implements IComponentResources {

	private final SessionFactory sessionFactory;

	@Inject
	public ComponentResources(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public <I> I createAccessor(Function<IDataTx, ? extends I> factory, Class<I> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			try (Session session = sessionFactory.openSession()) {
				Transaction transaction = session.beginTransaction();
				try {
					// The factory runs once per call, with an IDataTx that returns this call's
					// session. An accessor therefore never outlives its session.
					Object result = method.invoke(factory.apply(() -> session), args);
					transaction.commit();
					return result;
				} catch (InvocationTargetException e) {
					transaction.rollback();
					// Unwrapping means callers see the accessor's own exception, not
					// InvocationTargetException. The session is closed by the try-with-resources
					// after commit or rollback.
					throw e.getCause();
				}
			}
		}));
	}
}
