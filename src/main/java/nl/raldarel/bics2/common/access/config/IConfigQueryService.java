package nl.raldarel.bics2.common.access.config;

import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * Reads the configuration; a configuration that is not stored completely is completed with its defaults.
 */
public interface IConfigQueryService {

	<T extends IGlobalConfig> T getGlobalConfig(Class<T> configType);

	<T extends ILocalConfig> T getLocalConfig(Class<T> configType);
}
