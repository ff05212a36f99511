package nl.raldarel.bics2.common.component;

/**
 * What the program offers a component when it starts.
 */
@FunctionalInterface
public interface IComponentServices {

	/**
	 * Runs the task until the program stops.
	 */
	void createTask(String id, TaskBase task);
}
