package nl.raldarel.bics2.common.persistence.dao;

import java.util.Collection;
import java.util.List;

import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Base of the DAOs: works on the session of the unit of work; a DAO method's {@link NamedQuery} is run with
 * getNamedQuery or getNamedUpdateQuery.
 */
public abstract class AbstractDao<T> {

	private final IDataTx dataTx;
	private final Class<T> entityClass;

	protected AbstractDao(IDataTx dataTx, Class<T> entityClass) {
		this.dataTx = dataTx;
		this.entityClass = entityClass;
	}

	private Session session() {
		return dataTx.getSession();
	}

	public void save(T entity) {
		session().save(entity);
	}

	public void delete(Collection<T> entities) {
		entities.forEach(session()::delete);
	}

	public List<T> getAll() {
		return session().createQuery("from " + entityClass.getName(), entityClass).list();
	}

	public T findByPrimaryKey(int id) {
		return session().get(entityClass, id);
	}

	protected List<T> list(Query<T> query) {
		return query.list();
	}

	protected T uniqueResult(Query<T> query) {
		return query.uniqueResult();
	}

	/**
	 * @return the query of the {@link NamedQuery} of the calling DAO method
	 */
	protected <R> Query<R> getNamedQuery(Class<R> resultClass) {
		return session().createQuery(callerQuery(), resultClass);
	}

	/**
	 * @return the update or delete query of the {@link NamedQuery} of the calling DAO method
	 */
	protected Query<?> getNamedUpdateQuery() {
		return session().createQuery(callerQuery());
	}

	private static String callerQuery() {
		StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.filter(frame -> frame.getDeclaringClass() != AbstractDao.class).findFirst()).orElseThrow();
		try {
			NamedQuery namedQuery = caller.getDeclaringClass()
					.getDeclaredMethod(caller.getMethodName(), caller.getMethodType().parameterArray())
					.getAnnotation(NamedQuery.class);
			if (namedQuery == null) {
				throw new IllegalStateException("No @NamedQuery on " + caller);
			}
			return namedQuery.query();
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}
}
