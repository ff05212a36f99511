/*
 * Small replacement for the Technolution core library, which can't be had here: only what this project calls.
 */
package nl.technolution.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Log {

	private Log() {
	}

	/**
	 * @return the SLF4J logger of the calling class
	 */
	public static Logger getLogger() {
		return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
	}
}
