package nl.raldarel.bics2.common.access.applic;

/**
 * The properties of the program.
 */
@FunctionalInterface
public interface IBics2PropertiesService {

	/**
	 * @return the properties as URL-encoded key=value pairs joined by '&amp;'
	 */
	String getPropertiesAsQueryString();
}
