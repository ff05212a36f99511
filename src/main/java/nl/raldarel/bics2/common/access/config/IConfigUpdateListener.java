package nl.raldarel.bics2.common.access.config;

/**
 * Hears the progress of a configuration update.
 */
public interface IConfigUpdateListener {

	void newConfigAvailable(String label);

	void configUpdated();

	void configUpdateFailed();
}
