/*
 * Answers queries about configuration updates by delegating to other parts of the component. The
 * update state and the pending version label come from the shared update task. The version in use
 * is read from the locally stored configuration.
 */
package nl.raldarel.bics2.config;

import javax.inject.Inject;
import javax.inject.Singleton;

import nl.raldarel.bics2.common.access.config.ECMUpdateState;
import nl.raldarel.bics2.common.access.config.IConfigUpdateService;
import nl.raldarel.bics2.config.persistence.access.IConfigDataExtFacade;
import nl.raldarel.bics2.config.update.CMLocalConfig;
import nl.raldarel.bics2.config.update.ConfigUpdateTask;
import nl.raldarel.bics2.config.xml.ConfigurationVersionType;

/**
 * Implementation of config update service.<p> Interface for getting the current state of ConfigUpdate. If it is in
 * progress or the last result.
 * 
 */
@Singleton
/* package */class ConfigUpdateServiceImpl implements IConfigUpdateService {

	@Inject
	private IConfigDataExtFacade configDataExtFacade;

	@Inject
	private ConfigUpdateTask configUpdateTask;

	@Override
	public ECMUpdateState getCurrentState() {
		return this.configUpdateTask.getExternalState();
	}

	@Override
	public String getCurrentVersion() {
		// The local config is fetched again on each call, so the answer reflects whatever is
		// stored at that moment.
		CMLocalConfig cmConfig = this.configDataExtFacade.getLocalConfig(CMLocalConfig.class);
		return cmConfig.getCurrentConfigVersion();
	}

	@Override
	public String getUpdateVersion() {
		final String result;

		ConfigurationVersionType configVersion = this.configUpdateTask.getNewConfigVersion();

		// A null version from the task means no new configuration is known, so null is returned
		// instead of a label.
		if (configVersion == null) {
			result = null;
		} else {
			result = configVersion.getLabel();
		}

		return result;
	}
}
