package nl.raldarel.bics2.common.access.comm;

public final class DownloadResult {

	private final boolean completed;

	public DownloadResult(boolean completed) {
		this.completed = completed;
	}

	/**
	 * @return false if the body ended short
	 */
	public boolean isCompleted() {
		return completed;
	}
}
