/*
 * Fans an event out to many listeners. The publisher is a dynamic proxy of the listener interface.
 * Each call on it hands the dispatcher one Runnable per subscribed listener and returns at once.
 * Listeners sit in a copy-on-write list, so a publish walks the listeners present when it started,
 * and subscribing meanwhile is allowed.
 */
package nl.raldarel.bics2.common.component.management;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.raldarel.bics2.common.component.IEventSubscriber;

/**
 * An event: the calls on its publisher reach every subscribed listener through the dispatcher.
 */
public final class EventDefinition<T> {

	/**
	 * Runs the calls to the listeners.
	 */
	@FunctionalInterface
	public interface IDispatcher {

		void dispatch(Runnable call);
	}

	/**
	 * Duplicates are kept: a listener subscribed twice gets each call twice.
	 */
	private final List<T> listeners = new CopyOnWriteArrayList<>();

	private final T publisher;

	private EventDefinition(Class<T> listenerType, IDispatcher dispatcher) {
		this.publisher = listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType },
				(proxy, method, args) -> {
					for (T listener : listeners) {
						// Each Runnable captures one listener together with the call's method and
						// arguments.
						dispatcher.dispatch(() -> {
							try {
								method.invoke(listener, args);
							} catch (IllegalAccessException | InvocationTargetException e) {
								// The failure is thrown on the dispatcher's thread, never back to
								// the publisher.
								throw new IllegalStateException("Listener " + listener + " failed on " + method.getName(), e);
							}
						});
					}
					// Every call returns null, so listener interfaces are meant to have void
					// methods.
					return null;
				}));
	}

	public static <T> EventDefinition<T> createEvent(Class<T> listenerType, IDispatcher dispatcher) {
		return new EventDefinition<>(listenerType, dispatcher);
	}

	public T publisher() {
		return publisher;
	}

	public IEventSubscriber<T> subscriber() {
		// Subscribing is a plain add to the listener list.
		return listeners::add;
	}
}
