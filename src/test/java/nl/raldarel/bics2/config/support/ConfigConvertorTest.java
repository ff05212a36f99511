/*
 * Checks that the global and local config convertors turn config objects into tagged items and
 * back without losing values. A tag is the group name and the field name joined by a dot, and a
 * collection element adds a zero-based index. Each value is a string whose form depends on its
 * value type. The tests also fix where the strict and lenient convertors differ: only strict
 * refuses unknown tags, both refuse duplicate tags and unparsable values, and a field without an
 * item keeps its default.
 */
package nl.raldarel.bics2.config.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.raldarel.bics2.common.access.config.type.EConfigValueType;
import nl.raldarel.bics2.common.access.config.type.GroupConfig;
import nl.raldarel.bics2.common.access.config.type.IConfig;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.config.entity.ConfigItem;
import nl.raldarel.bics2.config.entity.GlobalConfigItem;
import nl.raldarel.bics2.config.entity.LocalConfigItem;
import nl.raldarel.bics2.config.update.CMGlobalConfig;
import nl.raldarel.bics2.config.update.CMLocalConfig;

import org.joda.time.Duration;
import org.junit.jupiter.api.Test;

class ConfigConvertorTest {

	enum EColor {
		RED, BLUE
	}

	/**
	 * Used both as a single nested field and as a list element; its fields are private with no
	 * accessors, so the round trips below show the convertor reaching the fields directly.
	 */
	static class Inner implements IConfig {
		private int count = 1;
		private Duration wait = Duration.standardSeconds(3);
	}

	/**
	 * The group name becomes the tag prefix, as the test_nested.names assertions below show.
	 */
	@GroupConfig("test_nested")
	static class NestedConfig implements ILocalConfig {
		private Inner inner = new Inner();
		private List<String> names = new ArrayList<>(List.of("a"));
		private List<Inner> inners = new ArrayList<>();
		private EColor color = EColor.RED;
	}

	/**
	 * Collectors.toMap throws IllegalStateException on a repeated tag, so every lookup through
	 * this map also checks that each tag was written once.
	 */
	private static Map<String, ConfigItem> byTag(List<? extends ConfigItem> items) {
		return items.stream().collect(Collectors.toMap(ConfigItem::getTag, item -> item));
	}

	@Test
	void roundTripKeepsEveryValue() {
		CMGlobalConfig global = new CMGlobalConfig();
		global.setConfigVersionUrl("http://server/versions.xml");
		global.setUsername("jan");
		global.setPassword("geheim");
		global.setNotificationsBaseUrl("http://server/notes");
		global.setCheckInterval(Duration.standardMinutes(5));
		global.setCheckNotificationInterval(Duration.standardMinutes(6));
		global.setRetryInterval(Duration.standardSeconds(7));
		global.setRetryNotificationInterval(Duration.standardSeconds(8));

		// CMGlobalConfig gives one item per field, eight in all, and the export test finds the
		// same count when only the password is set.
		List<GlobalConfigItem> items = GlobalConfigConvertor.createStrict().toItems(global);
		Map<String, ConfigItem> tags = byTag(items);
		assertEquals(8, items.size());
		// Durations are stored as whole seconds: five minutes gives 5 × 60 = 300.
		assertEquals("300", tags.get("cm_update.checkInterval").getValue());
		assertEquals(EConfigValueType.DURATION, tags.get("cm_update.checkInterval").getValueType());
		assertEquals(EConfigValueType.PASSWORD, tags.get("cm_update.password").getValueType());
		// The password item must not hold the plain text, yet reading it back below must yield the
		// plain text again.
		assertNotEquals("geheim", tags.get("cm_update.password").getValue());

		CMGlobalConfig read = GlobalConfigConvertor.createStrict().fromItems(CMGlobalConfig.class, items);
		assertEquals("http://server/versions.xml", read.getConfigVersionUrl());
		// Username and password come back together in one authentication object.
		assertEquals("jan", read.getAuthentication().getUserName());
		assertEquals("geheim", new String(read.getAuthentication().getPassword()));
		assertEquals("http://server/notes", read.getNotificationsBaseUrl());
		assertEquals(Duration.standardMinutes(5), read.getCheckInterval());
		assertEquals(Duration.standardMinutes(6), read.getCheckNotificationInterval());
		assertEquals(Duration.standardSeconds(7), read.getRetryInterval());
		assertEquals(Duration.standardSeconds(8), read.getRetryNotificationInterval());

		CMLocalConfig local = new CMLocalConfig();
		local.setCurrentConfigVersion("7");
		LocalConfigConvertor localConvertor = new LocalConfigConvertor();
		// A local config goes through the same item round trip, built with the plain constructor.
		assertEquals("7", localConvertor.fromItems(CMLocalConfig.class, localConvertor.toItems(local)).getCurrentConfigVersion());
	}

	@Test
	void unknownOrDuplicateItemsAndBadValues() {
		List<GlobalConfigItem> items = List.of(new GlobalConfigItem("cm_update.configVersionUrl", "http://x", EConfigValueType.STRING),
				new GlobalConfigItem("cm_update.unknown", "1", EConfigValueType.STRING));
		// The strict convertor refuses a tag that matches no field.
		assertThrows(IllegalArgumentException.class, () -> GlobalConfigConvertor.createStrict().fromItems(CMGlobalConfig.class, items));

		// The lenient convertor skips the unknown tag, and every field without an item keeps its
		// default: eight hours for the check interval, and no authentication object when there is
		// no username or password item.
		CMGlobalConfig lenient = GlobalConfigConvertor.createLenient().fromItems(CMGlobalConfig.class, items);
		assertEquals("http://x", lenient.getConfigVersionUrl());
		assertEquals(Duration.standardHours(8), lenient.getCheckInterval());
		assertNull(lenient.getAuthentication());

		List<GlobalConfigItem> duplicate = List.of(new GlobalConfigItem("cm_update.username", "a", EConfigValueType.STRING),
				new GlobalConfigItem("cm_update.username", "b", EConfigValueType.STRING));
		// Two items with the same tag are refused even by the lenient convertor.
		assertThrows(IllegalArgumentException.class, () -> GlobalConfigConvertor.createLenient().fromItems(CMGlobalConfig.class, duplicate));

		// A duration that is not a number of seconds and a password not in its encrypted form are
		// each refused when given alone.
		for (GlobalConfigItem bad : List.of(new GlobalConfigItem("cm_update.checkInterval", "soon", EConfigValueType.DURATION),
				new GlobalConfigItem("cm_update.password", "not encrypted", EConfigValueType.PASSWORD))) {
			assertThrows(IllegalArgumentException.class, () -> GlobalConfigConvertor.createStrict().fromItems(CMGlobalConfig.class, List.of(bad)));
		}
	}

	@Test
	void nestedConfigsCollectionsAndEnumsRoundTrip() {
		NestedConfig config = new NestedConfig();
		config.inner.count = 5;
		config.names = List.of("x", "y");
		Inner element = new Inner();
		element.wait = Duration.standardSeconds(9);
		config.inners = List.of(element);
		config.color = EColor.BLUE;

		LocalConfigConvertor convertor = new LocalConfigConvertor();
		List<LocalConfigItem> items = convertor.toItems(config);
		// A collection is written as a header item holding its size and element class, here 2 and
		// String, followed by one item per element.
		assertEquals("2:java.lang.String", byTag(items).get("test_nested.names").getValue());
		// Element tags add a zero-based index, so index 1 holds the second name.
		assertEquals("y", byTag(items).get("test_nested.names.1").getValue());

		NestedConfig read = convertor.fromItems(NestedConfig.class, items);
		assertEquals(5, read.inner.count);
		// Fields left unchanged also survive the round trip: the inner wait keeps its three
		// seconds.
		assertEquals(Duration.standardSeconds(3), read.inner.wait);
		assertEquals(List.of("x", "y"), read.names);
		assertEquals(1, read.inners.size());
		assertEquals(Duration.standardSeconds(9), read.inners.get(0).wait);
		assertEquals(EColor.BLUE, read.color);

		// An empty list must come back as an empty list, not as null and not with the default
		// element.
		config.names = List.of();
		assertEquals(List.of(), convertor.fromItems(NestedConfig.class, convertor.toItems(config)).names);
	}
}
