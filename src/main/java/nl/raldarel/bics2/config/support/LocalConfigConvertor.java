/*
 * Convertor for local configs that produces LocalConfigItem entries. It is always lenient, so
 * unknown stored items found on load are only logged as warnings.
 */
package nl.raldarel.bics2.config.support;

import nl.raldarel.bics2.common.access.config.type.EConfigValueType;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.config.entity.LocalConfigItem;

public final class LocalConfigConvertor extends ConfigConvertor<ILocalConfig, LocalConfigItem> {

	public LocalConfigConvertor() {
		super(false);
	}

	@Override
	protected LocalConfigItem createConfigItem(String tag, String value, EConfigValueType valueType) {
		return new LocalConfigItem(tag, value, valueType);
	}
}
