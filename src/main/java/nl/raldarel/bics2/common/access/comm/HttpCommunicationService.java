/*
 * Fetches a URL with an HTTP GET, adding Basic authentication when credentials are given. It
 * copies the body to the caller's stream in 8 KiB chunks and reports the running byte count after
 * each chunk. An error status becomes a DownloadException. The result tells whether the byte count
 * matched the announced length.
 */
package nl.raldarel.bics2.common.access.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.LongConsumer;

/**
 * Downloads with an HTTP GET.
 */
public final class HttpCommunicationService implements ICommunicationService {

	@Override
	public DownloadResult startDownload(URL url, PasswordAuthentication authentication, OutputStream out, LongConsumer progress)
			throws IOException, DownloadException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			if (authentication != null) {
				// Basic credentials are "user:password" encoded as UTF-8 and then as Base64.
				String user = authentication.getUserName() + ":" + new String(authentication.getPassword());
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
			}
			int status = connection.getResponseCode();
			// For any status of 400 or above, the body is never read.
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new DownloadException("HTTP " + status + " " + connection.getResponseMessage() + " for " + url);
			}
			long length = connection.getContentLengthLong();
			long received = 0;
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream. progress receives cumulative totals, e.g.
				// 8192, then 16384.
				for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
					received += n;
					if (progress != null) {
						progress.accept(received);
					}
				}
			}
			// An unknown length (-1) counts as complete. Otherwise the download is complete only
			// on an exact match: 10000 announced but 8192 received gives false.
			return new DownloadResult(length < 0 || received == length);
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			connection.disconnect();
		}
	}
}
