package nl.raldarel.bics2.config.entity;

import com.google.common.base.MoreObjects;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import nl.raldarel.bics2.common.access.config.type.EConfigValueType;
import nl.raldarel.bics2.common.entity.BaseEntity;

/**
 * Abstract Configuration entity, this class is used by local and global
 * configuration as a base.
 * 
 * <p>
 * The goal of this class it to make sure the DB tables look the same for global
 * and local items.
 * 
 * <pre>
 * The entity has three columns:
 * - Key c.a. the tag of the item
 * - Value this case always a String
 * - Value Type defines the actual type of value when it is read in
 * </pre>
 * 
 */
@MappedSuperclass
public abstract class ConfigItem extends BaseEntity {

	/**
	 * Key, this is the tag of the config item, for example 'LOG_SIZE'
	 */
	@Column(nullable = false)
	private String tag;

	/**
	 * The type of the value, for example 'Integer', this field defines in what
	 * type the value is when it is returned. Note that the database stores it
	 * only as a String.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private EConfigValueType valueType;

	/**
	 * Value of the config item, represented in String format since it is the
	 * most generic one.
	 */
	@Lob
	@Column
	private String value;

	/**
	 * Default constructor.
	 */
	public ConfigItem() {
		// Intentionally left blank
	}

	/**
	 * Constructor injection constructor based on Tag-value string pair.
	 * 
	 */
	public ConfigItem(String tag, String value, EConfigValueType valueType) {
		// No validation here. Tag and value type are non-null columns, so a null there fails only
		// when the entity is persisted.
		this.tag = tag;
		this.value = value;
		this.valueType = valueType;
	}

	/**
	 * Obtain the tag as string.
	 * 
	 * @return the tag for the configuration item
	 */

	public String getTag() {
		return this.tag;
	}

	/**
	 * Sets the tag of this configuration item.
	 * 
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Obtain the value type as EConfigValueType.
	 * 
	 * @return the value type of the config item
	 */

	public EConfigValueType getValueType() {
		return this.valueType;
	}

	/**
	 * Sets the value type of this configuration item.
	 * 
	 */
	public void setValueType(EConfigValueType valueType) {
		// The value type is stored by enum name, so renaming a constant breaks reading existing
		// rows, while reordering constants does not.
		this.valueType = valueType;
	}

	/**
	 * Obtain the value as string.
	 * 
	 * @return the value
	 */
	public String getValue() {
		// May be null: unlike tag and value type, this column is nullable.
		return this.value;
	}

	/**
	 * Sets the value of this configuration item.
	 * 
	 */

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		// Final so both subclasses log the same way; the full value is included, and it is a Lob
		// that can be long.
		return MoreObjects.toStringHelper(this).add("tag", this.tag).add("value", this.value)
				.add("valueType", this.valueType).toString();

	}
}
