/*
 * Adds writing to the configuration queries: saving a whole local configuration, and reading or
 * updating its items in flat tag, value and type form.
 */
package nl.raldarel.bics2.common.access.config;

import java.util.List;

import nl.raldarel.bics2.common.access.config.type.FlatConfigItem;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;

/**
 * Reads and changes the local configuration.
 */
public interface IConfigDataService extends IConfigQueryService {

	void saveLocalConfig(ILocalConfig config);

	List<FlatConfigItem> getFlatLocalConfigItems();

	void updateFlatLocalConfigItems(List<FlatConfigItem> flatItems);
}
