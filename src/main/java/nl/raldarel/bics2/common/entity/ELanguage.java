package nl.raldarel.bics2.common.entity;

import java.util.Locale;

/**
 * The languages of the notifications.
 */
public enum ELanguage {

	NL,

	EN;

	public static ELanguage fromValue(String value) {
		return valueOf(value.toUpperCase(Locale.ROOT));
	}
}
