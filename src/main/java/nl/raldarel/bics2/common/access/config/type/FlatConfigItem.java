/*
 * Immutable configuration item with its value held as text. The value type tells how that text is
 * to be read back.
 */
package nl.raldarel.bics2.common.access.config.type;

/**
 * A configuration item as tag, value and type.
 */
public final class FlatConfigItem {

	private final String tag;
	private final String value;
	/**
	 * The type decides how the text is decoded. CONFIG and COLLECTION have no single-text form in
	 * EConfigValueType.
	 */
	private final EConfigValueType valueType;

	public FlatConfigItem(String tag, String value, EConfigValueType valueType) {
		this.tag = tag;
		this.value = value;
		this.valueType = valueType;
	}

	public String getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}

	public EConfigValueType getValueType() {
		return valueType;
	}
}
