package nl.raldarel.bics2.config.persistence.access;

import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.config.xml.Configuration;

/**
 * Interface for accessing configuration data.<p> This interface is used by the configuration component to extend the
 * functionalities of the facades to add access to privileged actions.
 * 
 */
public interface IConfigDataExtFacade extends IConfigDataService {

	/**
	 * Updates the global configuration data with given version number.
	 * 
	 * @param versionNumber of the configuration to update
	 * @param configuration the configuration to set
	 * @throws CMUpdateException if the update fails
	 */
	void updateGlobalConfig(final String versionNumber, final Configuration configuration) throws CMUpdateException;
}
