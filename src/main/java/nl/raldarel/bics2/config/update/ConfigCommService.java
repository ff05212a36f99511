/*
 * Downloads a file into memory using the credentials from CMGlobalConfig. The credentials are read
 * again on every call, so changed settings apply to the next download.
 */
package nl.raldarel.bics2.config.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.inject.Inject;

import nl.raldarel.bics2.common.access.comm.DownloadException;
import nl.raldarel.bics2.common.access.comm.DownloadResult;
import nl.raldarel.bics2.common.access.comm.ICommunicationService;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;

public final class ConfigCommService {

	private final IConfigQueryService configService;
	private final ICommunicationService communicationService;

	@Inject
	public ConfigCommService(IConfigQueryService configService, ICommunicationService communicationService) {
		this.configService = configService;
		this.communicationService = communicationService;
	}

	private PasswordAuthentication getAuthentication() {
		return configService.getGlobalConfig(CMGlobalConfig.class).getAuthentication();
	}

	@SuppressWarnings("resource")
	public byte[] downloadFile(final URL url) throws IOException, DownloadException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DownloadResult result = communicationService.startDownload(url, getAuthentication(), baos, null);
		if (!result.isCompleted()) {
			throw new IOException("Download aborted");
		}
		return baos.toByteArray();
	}
}
