/*
 * Flattens a group config object into a flat list of tagged string items, and rebuilds a config
 * object from such items, by reflection over the fields that ConfigDefinition reports. Each tag
 * joins the group ID, nested field names and collection indexes with dots. Nested configs recurse,
 * and a collection writes one metadata item (count and element class) followed by one item per
 * element. Loading starts from a fresh default instance, removes each matched item from a map as
 * it is used and keeps the default for any absent tag; items left in the map are reported as
 * unknown. Subclasses only choose the concrete item type.
 */
package nl.raldarel.bics2.config.support;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.raldarel.bics2.common.access.config.type.ConfigDefinition;
import nl.raldarel.bics2.common.access.config.type.EConfigValueType;
import nl.raldarel.bics2.common.access.config.type.IConfig;
import nl.raldarel.bics2.common.access.config.type.IGroupConfig;
import nl.raldarel.bics2.config.entity.ConfigItem;
import nl.technolution.core.Log;

import org.slf4j.Logger;

public abstract class ConfigConvertor<T extends IGroupConfig, S extends ConfigItem> {

	public static final String TAG_SEPARATOR = ".";
	public static final int MAX_TAG_LENGTH = 255;

	private static final Logger LOG = Log.getLogger();

	/**
	 * Decides whether items that no field consumed in fromItems throw or are only logged as a
	 * warning.
	 */
	private final boolean strict;

	ConfigConvertor(boolean strict) {
		this.strict = strict;
	}

	public final List<S> toItems(T config) {
		// Top-level tags start with the group ID, so field "port" of group "net" becomes tag
		// "net.port".
		return toItems(config, ConfigDefinition.getGroupId(config));
	}

	protected abstract S createConfigItem(String tag, String value, EConfigValueType valueType);

	/**
	 * Walks the declared fields of the runtime class. Reflection failures and unsupported field
	 * types are rethrown as IllegalArgumentException naming Class.field. The returned list is
	 * immutable.
	 */
	private List<S> toItems(IConfig config, String tagLeader) {
		ConfigDefinition<? extends IConfig> configDef = ConfigDefinition.lookup(config.getClass());
		List<S> items = new ArrayList<>();
		for (Field field : configDef.getDeclaredFields()) {
			try {
				String tagName = tagLeader + TAG_SEPARATOR + field.getName();
				Object tagValue = field.get(config);
				EConfigValueType valueType = EConfigValueType.fromValueClass(field.getType());
				Preconditions.checkArgument(valueType != null, "unsupported value type: " + field.getType());
				items.addAll(createSubItems(tagName, tagValue, valueType));
			} catch (IllegalArgumentException | IllegalAccessException ex) {
				throw new IllegalArgumentException("problem getting '" + getErrorText(field) + "': " + ex.getMessage(), ex);
			}
		}
		return ImmutableList.copyOf(items);
	}

	private List<S> createSubItems(String tagName, Object tagValue, EConfigValueType valueType) {
		// The length limit applies to the full dotted tag, so deep nesting or long indexes can
		// exceed 255 characters even when each name is short. Null values are rejected, so every
		// field must hold a value when saving.
		Preconditions.checkArgument(tagName.length() <= MAX_TAG_LENGTH, "tag '" + tagName + "' is too long.");
		Preconditions.checkArgument(tagValue != null, "'null' value is not allowed for '" + tagName + "'.");
		List<S> items = new ArrayList<>();
		if (valueType == EConfigValueType.CONFIG) {
			items.addAll(toItems((IConfig) tagValue, tagName));
		} else if (valueType == EConfigValueType.COLLECTION) {
			items.addAll(createCollectionItems((Collection<?>) tagValue, tagName));
		} else {
			items.add(createConfigItem(tagName, valueType.encode(tagValue), valueType));
		}
		return items;
	}

	/**
	 * For a list of two strings under "g.hosts" this yields "g.hosts" with value
	 * "2:java.lang.String", then "g.hosts.0" and "g.hosts.1".
	 */
	private List<S> createCollectionItems(Collection<?> values, String tagLeader) {
		List<S> items = new ArrayList<>();
		// NOTE: this all means that a Collection /can only/ contain all the same items, as the java class of the
		// first item is used for storing; an empty collection is stored as its metadata item alone, so that it does
		// not load as the default
		Class<?> elementClass = values.iterator().hasNext() ? values.iterator().next().getClass() : Object.class;
		CollectionMetadata cm = new CollectionMetadata(values, elementClass);
		// put metadata collection item
		items.add(createConfigItem(tagLeader, cm.toString(), EConfigValueType.COLLECTION));
		int i = 0;
		for (Object value : values) {
			// Checked inside the loop, so the Object class recorded for an empty collection never
			// reaches this check.
			EConfigValueType configValue = EConfigValueType.fromValueClass(elementClass);
			Preconditions.checkArgument(configValue != null, "unsupported class type: " + elementClass.getName());
			// Indexes start at 0 and follow the collection's iteration order.
			String tagName = tagLeader + TAG_SEPARATOR + i++;
			items.addAll(createSubItems(tagName, value, configValue));
		}
		return items;
	}

	/** If strict, unknown items causes an exception, otherwise only a warning is logged */
	public final <C extends T> C fromItems(Class<C> configClass, Collection<S> items) {
		ConfigDefinition<C> configDef = ConfigDefinition.lookup(configClass);
		String configId = getValidConfigId(configDef);
		// Insertion order is kept, so unknown tags are reported in the order they were given.
		Map<String, S> itemsMap = new LinkedHashMap<>();
		for (S item : items) {
			ConfigItem previousItem = itemsMap.put(item.getTag(), item);
			// A repeated tag throws before anything is decoded.
			Preconditions.checkArgument(previousItem == null, "detected duplicate tag '" + item.getTag() + " in collection");
		}
		// Starting from a new instance makes the field initializers act as defaults for tags that
		// are not stored.
		C result = fromConfigItems(configDef.newInstance(), configId, itemsMap);
		// Every consumed item was removed, so anything left matched no field.
		if (!itemsMap.isEmpty()) {
			String msg = "Unknown items found for config class " + configClass.getSimpleName() + ": " + Joiner.on(", ").join(itemsMap.keySet());
			if (strict) {
				throw new IllegalArgumentException(msg);
			} else {
				LOG.warn(msg);
			}
		}
		return result;
	}

	// recursively resolve items, removing them as we go
	private <C extends IConfig> C fromConfigItems(C defaultInstance, String tagLeader, Map<String, S> itemsMap) {
		// Each field needs a non-null default. Its runtime class (or, for an enum, its declaring
		// class) decides how stored text is decoded, and nested configs and collections are
		// resolved starting from it.
		for (Field field : ConfigDefinition.lookup(defaultInstance.getClass()).getDeclaredFields()) {
			try {
				String tagName = tagLeader + TAG_SEPARATOR + field.getName();
				EConfigValueType valueType = EConfigValueType.fromValueClass(field.getType());
				Object defaultValue = field.get(defaultInstance);
				Preconditions.checkArgument(valueType != null, "unsupported value type: " + field.getType());
				Preconditions.checkNotNull(defaultValue, "field '" + field.getName()
						+ "' has no default value (not 'null') in class '" + field.getType() + "'");
				field.set(defaultInstance, fromSubItems(defaultValue, valueType, tagName, itemsMap));
			} catch (IllegalArgumentException | IllegalAccessException ex) {
				throw new IllegalArgumentException("problem setting '" + getErrorText(field) + "': " + ex.getMessage(), ex);
			}
		}
		return defaultInstance;
	}

	/**
	 * Without a metadata item the default collection is kept unchanged. Otherwise a new ArrayList
	 * replaces it, whatever collection class the default had, and element items that are not
	 * stored fall back to getDefaultValue.
	 */
	private Collection<?> fromCollectionItems(Collection<?> defaultInstance, String tagLeader, Map<String, S> itemsMap) {
		S item = itemsMap.remove(tagLeader);
		if (item == null) {
			return defaultInstance;
		}
		Collection<Object> result = new ArrayList<>();
		CollectionMetadata cm = CollectionMetadata.parse(item.getValue());
		EConfigValueType valueType = EConfigValueType.fromValueClass(cm.getSubClass());
		// An empty collection may have recorded Object, which has no value type; that is allowed
		// only when the count is zero.
		Preconditions.checkArgument(valueType != null || cm.getNumItems() == 0, "unsupported class type: " + cm.getSubClass().getName());
		for (int i = 0; i < cm.getNumItems(); i++) {
			String tagName = tagLeader + TAG_SEPARATOR + i;
			Object defaultValue = getDefaultValue(valueType, cm.getSubClass());
			result.add(fromSubItems(defaultValue, valueType, tagName, itemsMap));
		}
		return result;
	}

	/**
	 * Supplies the starting value for a collection element. It uses the value type's own default
	 * if it has one; otherwise a new config instance, an empty ArrayList or the first enum
	 * constant. An enum with no constants, or any other type, throws.
	 */
	private static Object getDefaultValue(EConfigValueType valueType, Class<?> clazz) {
		Object defaultValue = valueType.defaultValue();
		if (defaultValue != null) {
			return defaultValue;
		}
		if (valueType == EConfigValueType.CONFIG) {
			return ConfigDefinition.lookup(clazz.asSubclass(IConfig.class)).newInstance();
		}
		if (valueType == EConfigValueType.COLLECTION) {
			return new ArrayList<>();
		}
		if (valueType == EConfigValueType.ENUMERATION) {
			Enum<?>[] enumValues = (Enum<?>[]) clazz.getEnumConstants();
			if (enumValues.length > 0) {
				return enumValues[0];
			}
		}
		throw new IllegalArgumentException("unsupported value type: " + clazz.getName());
	}

	private Object fromSubItems(Object defaultValue, EConfigValueType valueType, String tagName, Map<String, S> itemsMap) {
		if (valueType == EConfigValueType.CONFIG) {
			IConfig config = (IConfig) defaultValue;
			return fromConfigItems(config, tagName, itemsMap);
		} else if (valueType == EConfigValueType.COLLECTION) {
			Collection<?> defaultColl = (Collection<?>) defaultValue;
			return fromCollectionItems(defaultColl, tagName, itemsMap);
		}
		S item = itemsMap.remove(tagName);
		if (item == null) {
			return defaultValue; // use default value
		}
		// Enum decoding uses the declaring class, because a constant with its own body has an
		// anonymous subclass as its getClass().
		Class<?> valueClazz = valueType == EConfigValueType.ENUMERATION ? ((Enum<?>) defaultValue).getDeclaringClass()
				: defaultValue.getClass();
		return valueType.decode(item.getValue(), valueClazz);
	}

	/**
	 * A group ID containing the separator would make it indistinguishable in tags from a nested
	 * field path.
	 */
	private String getValidConfigId(ConfigDefinition<? extends IGroupConfig> configDef) {
		String groupId = configDef.getGroupId();
		Preconditions.checkArgument(!groupId.contains(TAG_SEPARATOR), "group ID for configuration '" + configDef + "' contains separator '" + TAG_SEPARATOR + "'.");
		return groupId;
	}

	private static String getErrorText(Field field) {
		return field.getDeclaringClass().getSimpleName() + "." + field.getName();
	}

	/**
	 * Text form is "count:className", for example "3:java.lang.Integer".
	 */
	private static final class CollectionMetadata {

		private static final String COLLECTION_METADATA_SEPARATOR = ":";
		private final int numItems;
		private final Class<?> subClass;

		private CollectionMetadata(int numItems, Class<?> subClass) {
			this.numItems = numItems;
			this.subClass = subClass;
		}

		CollectionMetadata(Collection<?> collection, Class<?> type) {
			this.numItems = collection.size();
			this.subClass = type;
		}

		public int getNumItems() {
			return numItems;
		}

		public Class<?> getSubClass() {
			return subClass;
		}

		@Override
		public String toString() {
			return String.format("%d%s%s", numItems, COLLECTION_METADATA_SEPARATOR, subClass.getName());
		}

		/**
		 * Splits at the first colon. The count is decoded as an INT value, and a class that cannot
		 * be loaded becomes an IllegalArgumentException.
		 */
		public static CollectionMetadata parse(String value) {
			int colonPos = value.indexOf(COLLECTION_METADATA_SEPARATOR);
			String className = value.substring(colonPos + 1);
			try {
				Class<?> subItemsClass = Class.forName(className);
				String numItemsString = value.substring(0, colonPos);
				Integer numItems = (Integer) EConfigValueType.INT.decode(numItemsString, null);
				return new CollectionMetadata(numItems, subItemsClass);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Could not load class " + className, e);
			}
		}

	}
}
