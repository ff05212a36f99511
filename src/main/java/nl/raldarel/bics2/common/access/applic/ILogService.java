package nl.raldarel.bics2.common.access.applic;

/**
 * A log; messages take SLF4J's {} arguments.
 */
public interface ILogService {

	void info(String message, Object... arguments);

	void warn(String message, Object... arguments);
}
