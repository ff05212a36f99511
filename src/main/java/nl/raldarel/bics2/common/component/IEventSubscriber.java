/*
 * Registers a listener with an event. EventDefinition hands one out.
 */
package nl.raldarel.bics2.common.component;

@FunctionalInterface
public interface IEventSubscriber<T> {

	void subscribe(T listener);
}
