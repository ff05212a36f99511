/*
 * Holds the long and short release numbers. A number is null when its property is missing.
 */
package nl.raldarel.bics2.common.type;

/**
 * The release of the program.
 */
public final class VersionInfo {

	private final String releaseNr;
	private final String shortReleaseNr;

	public VersionInfo(String releaseNr, String shortReleaseNr) {
		this.releaseNr = releaseNr;
		this.shortReleaseNr = shortReleaseNr;
	}

	public String getReleaseNr() {
		return releaseNr;
	}

	public String getShortReleaseNr() {
		return shortReleaseNr;
	}
}
