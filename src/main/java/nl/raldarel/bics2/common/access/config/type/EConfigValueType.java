package nl.raldarel.bics2.common.access.config.type;

import java.util.Collection;

import org.joda.time.Duration;

/**
 * The types of configuration values and how they are stored as text.
 */
public enum EConfigValueType {

	STRING,

	INT,

	/** A joda Duration, stored as whole seconds. */
	DURATION,

	/** A Password, stored AES-encrypted and Base64-encoded. */
	PASSWORD,

	/** An enum constant, stored by name. */
	ENUMERATION,

	/** A nested IConfig, stored as the items of its fields. */
	CONFIG,

	/** A collection, stored as a metadata item and an item per element. */
	COLLECTION;

	/**
	 * @return the type of values of the given class, or null when unsupported
	 */
	public static EConfigValueType fromValueClass(Class<?> valueClass) {
		if (valueClass == String.class) {
			return STRING;
		} else if (valueClass == Integer.class || valueClass == int.class) {
			return INT;
		} else if (valueClass == Duration.class) {
			return DURATION;
		} else if (valueClass == Password.class) {
			return PASSWORD;
		} else if (Enum.class.isAssignableFrom(valueClass)) {
			return ENUMERATION;
		} else if (IConfig.class.isAssignableFrom(valueClass)) {
			return CONFIG;
		} else if (Collection.class.isAssignableFrom(valueClass)) {
			return COLLECTION;
		}
		return null;
	}

	public String encode(Object value) {
		return switch (this) {
		case STRING, INT -> value.toString();
		case DURATION -> Long.toString(((Duration) value).getStandardSeconds());
		case PASSWORD -> ((Password) value).getEncrypted();
		case ENUMERATION -> ((Enum<?>) value).name();
		default -> throw new UnsupportedOperationException(this + " values are stored as separate items");
		};
	}

	/**
	 * @param valueClass the enum class for ENUMERATION, not used by the other types
	 * @throws IllegalArgumentException if the text is not a value of this type
	 */
	public Object decode(String text, Class<?> valueClass) {
		return switch (this) {
		case STRING -> text;
		case INT -> Integer.valueOf(text);
		case DURATION -> Duration.standardSeconds(Long.parseLong(text));
		case PASSWORD -> Password.fromEncrypted(text);
		case ENUMERATION -> enumValue(valueClass, text);
		default -> throw new UnsupportedOperationException(this + " values are stored as separate items");
		};
	}

	/**
	 * @return the default value of this type, null for CONFIG, COLLECTION and ENUMERATION
	 */
	public Object defaultValue() {
		return switch (this) {
		case STRING -> "";
		case INT -> 0;
		case DURATION -> Duration.ZERO;
		case PASSWORD -> Password.empty();
		default -> null;
		};
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> enumClass, String name) {
		return Enum.valueOf((Class) enumClass, name);
	}
}
