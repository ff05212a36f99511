/*
 * Holds a component's lifecycle state, starting at CREATED, and logs every change under the
 * component's name.
 */
package nl.raldarel.bics2.common.component.management;

import nl.raldarel.bics2.common.component.EComponentState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state of a component.
 */
public final class StateStore {

	private static final Logger LOG = LoggerFactory.getLogger(StateStore.class);

	private final String name;

	/**
	 * volatile, so a state set on one thread, such as the shutdown hook, is seen by readers on
	 * other threads.
	 */
	private volatile EComponentState state = EComponentState.CREATED;

	public StateStore(String name) {
		this.name = name;
	}

	public EComponentState getState() {
		return state;
	}

	public void setState(EComponentState state) {
		this.state = state;
		LOG.info("{} is {}", name, state);
	}
}
