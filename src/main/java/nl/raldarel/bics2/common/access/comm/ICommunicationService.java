package nl.raldarel.bics2.common.access.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.function.LongConsumer;

/**
 * Downloads files.
 */
public interface ICommunicationService {

	/**
	 * @param authentication the basic authentication, or null
	 * @param progress hears the number of bytes received so far, or null
	 * @throws DownloadException if the server answers with an error
	 * @throws IOException if the connection fails
	 */
	DownloadResult startDownload(URL url, PasswordAuthentication authentication, OutputStream out, LongConsumer progress)
			throws IOException, DownloadException;
}
