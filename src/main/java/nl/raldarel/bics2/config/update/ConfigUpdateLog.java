/*
 * Routes messages to two loggers obtained for ConfigUpdateTask: the update log for progress and
 * warnings, and the comm log for received file contents and failed downloads.
 */
package nl.raldarel.bics2.config.update;

import nl.raldarel.bics2.common.access.applic.ILogService;
import nl.raldarel.bics2.common.access.applic.ILoggerService;

public final class ConfigUpdateLog {

	private final ILogService updateLog;
	private final ILogService commLog;

	public ConfigUpdateLog(ILoggerService loggerService) {
		updateLog = loggerService.getUpdateLogger(ConfigUpdateTask.class);
		commLog = loggerService.getCommLogger(ConfigUpdateTask.class);
	}

	public void logInfo(String message) {
		updateLog.info(message);
	}

	public void logWarn(String message) {
		updateLog.warn(message);
	}

	public void logInfo(String message, Object... arguments) {
		updateLog.info(message, arguments);
	}

	/**
	 * Logs the full file contents after a fixed header line.
	 */
	public void logFileReceived(String contents) {
		commLog.info("Received file:\n" + contents);
	}

	public void logDownloadFailed(String message) {
		commLog.warn(message);
	}

}
