/*
 * Hands out update and communication logs. Each is an SLF4J logger named by the class's full name
 * with an "update." or "comm." prefix, so the two kinds sit under separate logger hierarchies. The
 * logger is wrapped in a small adapter that passes info and warn straight through.
 */
package nl.raldarel.bics2.common.access.applic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The update log and the communication log on SLF4J, as the loggers "update.&lt;class&gt;" and "comm.&lt;class&gt;".
 */
public final class LoggerService implements ILoggerService {

	@Override
	public ILogService getUpdateLogger(Class<?> cls) {
		return new LogService(LoggerFactory.getLogger("update." + cls.getName()));
	}

	@Override
	public ILogService getCommLogger(Class<?> cls) {
		return new LogService(LoggerFactory.getLogger("comm." + cls.getName()));
	}

	/**
	 * Passes message and arguments on unchanged, so SLF4J's {} placeholders behave as on a plain
	 * logger.
	 */
	private static final class LogService implements ILogService {

		private final Logger logger;

		private LogService(Logger logger) {
			this.logger = logger;
		}

		@Override
		public void info(String message, Object... arguments) {
			logger.info(message, arguments);
		}

		@Override
		public void warn(String message, Object... arguments) {
			logger.warn(message, arguments);
		}
	}
}
