package nl.raldarel.bics2.common.access.config;

/**
 * The state of the configuration update.
 */
public interface IConfigUpdateService {

	ECMUpdateState getCurrentState();

	String getCurrentVersion();

	/**
	 * @return the version being updated to, or null
	 */
	String getUpdateVersion();
}
