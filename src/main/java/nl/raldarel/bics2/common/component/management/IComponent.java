/*
 * Lifecycle contract of a component: initialize, then start with the shared services. getState and
 * setState track the stage. The default name is the simple class name.
 */
package nl.raldarel.bics2.common.component.management;

import nl.raldarel.bics2.common.component.EComponentState;
import nl.raldarel.bics2.common.component.IComponentServices;

/**
 * A component of the BICS2 back end.
 */
public interface IComponent {

	void initialize();

	void start(IComponentServices services);

	EComponentState getState();

	void setState(EComponentState state);

	default String getName() {
		return getClass().getSimpleName();
	}
}
