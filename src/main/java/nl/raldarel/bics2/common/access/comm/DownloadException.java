package nl.raldarel.bics2.common.access.comm;

/**
 * A download that failed for good: the server answered with an error.
 */
public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}
}
