package nl.raldarel.bics2.common.component.config;

import org.joda.time.Duration;

/**
 * When a task runs.
 */
public final class TaskConfig {

	private final Duration interval;
	private final Duration retryInterval;
	private final boolean startImmediately;

	/**
	 * @param interval the wait after a run
	 * @param retryInterval the wait after a run that threw
	 * @param startImmediately whether the first run is at once, else after the interval
	 */
	public TaskConfig(Duration interval, Duration retryInterval, boolean startImmediately) {
		this.interval = interval;
		this.retryInterval = retryInterval;
		this.startImmediately = startImmediately;
	}

	public Duration getInterval() {
		return interval;
	}

	public Duration getRetryInterval() {
		return retryInterval;
	}

	public boolean isStartImmediately() {
		return startImmediately;
	}
}
