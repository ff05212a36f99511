/*
 * Checks how ComponentServices schedules a task from its TaskConfig. The first run starts at once,
 * a true result reruns at once, a throw waits the retry interval and a false result waits the full
 * interval.
 */
package nl.raldarel.bics2.common.component;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import nl.raldarel.bics2.common.component.config.TaskConfig;

import org.joda.time.Duration;
import org.junit.jupiter.api.Test;

class ComponentServicesTest {

	@Test
	void runsAgainAtOnceOnTrueAfterTheRetryIntervalOnAThrowElseAfterTheInterval() throws InterruptedException {
		BlockingQueue<Long> runs = new LinkedBlockingQueue<>();
		AtomicInteger count = new AtomicInteger();
		ComponentServices services = new ComponentServices();
		// Run 1 returns true, run 2 throws, and run 3 returns false because count is 3. After run
		// 3 the one-hour interval holds off a fourth run.
		services.createTask("test", new TaskBase() {
			@Override
			public boolean execute() {
				runs.add(System.nanoTime());
				if (count.incrementAndGet() == 2) {
					throw new IllegalStateException("fails once");
				}
				return count.get() == 1;
			}

			@Override
			public TaskConfig getTaskConfig() {
				return new TaskConfig(Duration.standardHours(1), Duration.standardSeconds(1), true);
			}
		});
		try {
			Long first = runs.poll(5, TimeUnit.SECONDS);
			Long second = runs.poll(5, TimeUnit.SECONDS);
			Long third = runs.poll(5, TimeUnit.SECONDS);
			assertNotNull(third);
			assertTrue(second - first < TimeUnit.SECONDS.toNanos(1));
			assertTrue(third - second >= TimeUnit.SECONDS.toNanos(1));
			// A second of quiet shows that the false result waited the interval, not the
			// one-second retry.
			assertNull(runs.poll(1, TimeUnit.SECONDS));
		} finally {
			services.stop();
		}
	}
}
