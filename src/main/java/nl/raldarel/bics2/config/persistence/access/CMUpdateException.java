package nl.raldarel.bics2.config.persistence.access;

/**
 * Exception thrown if the update of the configuration data fails
 * 
 */
public class CMUpdateException extends Exception {

	/**
	 * Constructor injection constructor.
	 * 
	 * @param message of the throwable
	 */
	public CMUpdateException(final String message) {
		// Checked exception, so callers of updateGlobalConfig must catch or declare it.
		super(message);
	}

	/**
	 * Constructor injection constructor.
	 * 
	 * @param cause of the throwable
	 */
	public CMUpdateException(final Throwable cause) {
		// Keeps the cause; the message becomes the cause's toString().
		super(cause);
	}

}
