/*
 * Per-installation setting in the same "cm_update" group that records the version of the global
 * configuration currently in use. It starts at "1.0" when nothing is stored.
 */
package nl.raldarel.bics2.config.update;

import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.common.config.annotation.ScomDoc;

@GroupConfig("cm_update")
public final class CMLocalConfig implements ILocalConfig {

	public static final String DEFAULT_VERSION = "1.0";

	@ScomDoc("Het huidige versienummer van de globale configuratie.")
	private String currentConfigVersion = DEFAULT_VERSION;

	public String getCurrentConfigVersion() {
		return currentConfigVersion;
	}

	public void setCurrentConfigVersion(String currentConfigVersion) {
		this.currentConfigVersion = currentConfigVersion;
	}

}
