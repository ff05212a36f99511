package nl.raldarel.bics2.common.access.applic;

/**
 * The special logs of the program.
 */
public interface ILoggerService {

	ILogService getUpdateLogger(Class<?> cls);

	ILogService getCommLogger(Class<?> cls);
}
