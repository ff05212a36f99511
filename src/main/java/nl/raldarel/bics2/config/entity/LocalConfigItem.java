package nl.raldarel.bics2.config.entity;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import nl.raldarel.bics2.common.access.config.type.EConfigValueType;

/**
 * Item of the local configuration, contains a tag value pair.
 * 
 */
@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = "tag") })
public class LocalConfigItem extends ConfigItem {

	/**
	 * Default constructor.
	 */
	private LocalConfigItem() {
		// Intentionally left blank
	}

	/**
	 * Constructor injection constructor based on Tag-value string pair.
	 * 
	 * @param tag of the config
	 * @param value of the config
	 * @param valueType value type
	 */
	public LocalConfigItem(final String tag, final String value, final EConfigValueType valueType) {
		// Tags are unique only within the local table; the same tag may also exist as a global
		// item.
		super(tag, value, valueType);
	}
}
