package nl.raldarel.bics2.common.component;

import nl.raldarel.bics2.common.component.config.TaskConfig;

/**
 * A task that the program runs again and again.
 */
public abstract class TaskBase {

	/**
	 * @return true to run again at once, false to run again after the interval
	 */
	public abstract boolean execute();

	public abstract TaskConfig getTaskConfig();
}
