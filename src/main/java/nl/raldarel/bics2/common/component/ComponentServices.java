/*
 * Runs each task in a loop on a scheduler shared by all tasks. Every run schedules the next run of
 * that task as a one-shot delay, so runs of one task never overlap. The delay depends on the
 * outcome: zero when execute returns true, the interval when it returns false, and the retry
 * interval when it throws a RuntimeException.
 */
package nl.raldarel.bics2.common.component;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import nl.raldarel.bics2.common.component.config.TaskConfig;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the tasks on a scheduler until the program stops.
 */
public final class ComponentServices implements IComponentServices {

	private static final Logger LOG = LoggerFactory.getLogger(ComponentServices.class);

	/**
	 * Two threads are shared by every task, so at most two tasks run at the same moment.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

	@Override
	public void createTask(String id, TaskBase task) {
		TaskConfig taskConfig = task.getTaskConfig();
		LOG.info("Start task {}", id);
		// The first run comes at once or after one interval, e.g. a 60 s interval without
		// startImmediately waits 60 s.
		schedule(id, task, taskConfig.isStartImmediately() ? Duration.ZERO : taskConfig.getInterval());
	}

	private void schedule(String id, TaskBase task, Duration delay) {
		scheduler.schedule(() -> run(id, task), delay.getMillis(), TimeUnit.MILLISECONDS);
	}

	private void run(String id, TaskBase task) {
		Duration delay;
		try {
			delay = task.execute() ? Duration.ZERO : task.getTaskConfig().getInterval();
		} catch (RuntimeException e) {
			LOG.error("Task {} failed", id, e);
			delay = task.getTaskConfig().getRetryInterval();
		}
		// The next delay counts from the end of this run, not from its start.
		schedule(id, task, delay);
	}

	public void stop() {
		// shutdownNow drops pending runs and interrupts running ones.
		scheduler.shutdownNow();
	}
}
