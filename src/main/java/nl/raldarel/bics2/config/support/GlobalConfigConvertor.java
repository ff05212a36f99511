/*
 * Convertor for global configs that produces GlobalConfigItem entries. It is available only
 * through factory methods choosing strict mode, where unknown stored items throw, or lenient mode,
 * where they are only logged as warnings.
 */
package nl.raldarel.bics2.config.support;

import nl.raldarel.bics2.common.access.config.type.EConfigValueType;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.config.entity.GlobalConfigItem;

public final class GlobalConfigConvertor extends ConfigConvertor<IGlobalConfig, GlobalConfigItem> {

	private GlobalConfigConvertor(boolean strict) {
		super(strict);
	}

	public static GlobalConfigConvertor createStrict() {
		return new GlobalConfigConvertor(true);
	}

	public static GlobalConfigConvertor createLenient() {
		return new GlobalConfigConvertor(false);
	}

	@Override
	protected GlobalConfigItem createConfigItem(String tag, String value, EConfigValueType valueType) {
		return new GlobalConfigItem(tag, value, valueType);
	}

}
