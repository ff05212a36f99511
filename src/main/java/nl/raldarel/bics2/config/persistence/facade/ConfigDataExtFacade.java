/*
 * Maps typed global and local configuration objects to and from rows of per-tag config items.
 * Reads go through a converter and write the whole group back when the stored item count differs
 * from the definition's field count, so missing fields get persisted with the values the converter
 * produced. Every write goes through one merge routine that updates matching tags, inserts new
 * ones and deletes leftovers in the group. A CM update splits incoming items into groups by tag
 * prefix, checks each group with a strict conversion, saves it, and then records the version in
 * the local CMLocalConfig.
 */
package nl.raldarel.bics2.config.persistence.facade;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import nl.raldarel.bics2.common.access.config.type.ConfigDefinition;
import nl.raldarel.bics2.common.access.config.type.EConfigValueType;
import nl.raldarel.bics2.common.access.config.type.FlatConfigItem;
import nl.raldarel.bics2.common.access.config.type.IGlobalConfig;
import nl.raldarel.bics2.common.access.config.type.ILocalConfig;
import nl.raldarel.bics2.config.entity.ConfigItem;
import nl.raldarel.bics2.config.entity.GlobalConfigItem;
import nl.raldarel.bics2.config.entity.LocalConfigItem;
import nl.raldarel.bics2.config.persistence.access.CMUpdateException;
import nl.raldarel.bics2.config.persistence.access.IConfigDataExtFacade;
import nl.raldarel.bics2.config.persistence.dao.ConfigItemDao;
import nl.raldarel.bics2.config.persistence.dao.GlobalConfigItemDao;
import nl.raldarel.bics2.config.persistence.dao.LocalConfigItemDao;
import nl.raldarel.bics2.config.support.GlobalConfigConvertor;
import nl.raldarel.bics2.config.support.LocalConfigConvertor;
import nl.raldarel.bics2.config.update.CMLocalConfig;
import nl.raldarel.bics2.config.xml.Configuration;
import nl.raldarel.bics2.config.xml.ItemType;
import nl.technolution.hibernate.IDataTx;

public final class ConfigDataExtFacade implements IConfigDataExtFacade {

	private final GlobalConfigItemDao globalConfigItemDao;
	private final LocalConfigItemDao localConfigItemDao;

	public ConfigDataExtFacade(IDataTx dataTx) {
		this.globalConfigItemDao = new GlobalConfigItemDao(dataTx);
		this.localConfigItemDao = new LocalConfigItemDao(dataTx);
	}

	/**
	 * The lenient converter builds a result even from partial data. An incomplete group is then
	 * written back in full, so the next read finds it complete.
	 */
	@Override
	public <T extends IGlobalConfig> T getGlobalConfig(Class<T> configType) {
		GlobalConfigConvertor globalConfigConvertor = GlobalConfigConvertor.createLenient();
		ConfigDefinition<T> cd = ConfigDefinition.lookup(configType);
		List<GlobalConfigItem> items = globalConfigItemDao.byGroupId(cd.getGroupId());
		T result = globalConfigConvertor.fromItems(configType, items);

		if (!isComplete(cd, items)) {
			saveGlobalConfig(result, globalConfigConvertor);
		}

		return result;
	}

	<T extends IGlobalConfig> void saveGlobalConfig(T result, GlobalConfigConvertor globalConfigConvertor) {
		List<GlobalConfigItem> defaults = globalConfigConvertor.toItems(result);
		save(globalConfigItemDao, ConfigDefinition.getGroupId(result), defaults);
	}

	/**
	 * Works the same way as getGlobalConfig, but on local items.
	 */
	@Override
	public <T extends ILocalConfig> T getLocalConfig(Class<T> configType) {
		LocalConfigConvertor localConfigConvertor = new LocalConfigConvertor();
		ConfigDefinition<T> cd = ConfigDefinition.lookup(configType);
		List<LocalConfigItem> items = localConfigItemDao.byGroupId(cd.getGroupId());
		T result = localConfigConvertor.fromItems(configType, items);

		if (!isComplete(cd, items)) {
			saveLocalConfig(result);
		}

		return result;
	}

	public void saveLocalConfig(ILocalConfig configType) {
		LocalConfigConvertor localConfigConvertor = new LocalConfigConvertor();
		List<LocalConfigItem> updateItems = localConfigConvertor.toItems(configType);
		save(localConfigItemDao, ConfigDefinition.getGroupId(configType), updateItems);
	}

	/**
	 * Merges by tag against what is stored for the group. An updated item whose tag already exists
	 * only changes that entity's value in place. An unknown tag is saved as new. Whatever stays in
	 * currentItems afterwards had no counterpart and is deleted. For example, stored a.x and a.y
	 * with updates a.x and a.z gives a.x updated, a.z inserted and a.y deleted.
	 */
	private static <T extends ConfigItem> void save(ConfigItemDao<T> configItemDao, String groupId, Iterable<T> updatedItems) {
		List<T> currentItems = configItemDao.byGroupId(groupId);

		for (T item : updatedItems) {
			T currentItem = removeFromList(currentItems, item);
			if (currentItem == null) {
				configItemDao.save(item);
			} else {
				currentItem.setValue(item.getValue());
			}
		}

		configItemDao.delete(currentItems);
	}

	/**
	 * Removing the match as it is found lets the leftover list be the set of items to delete. If
	 * the tag matches no item, the list stays unchanged and null is returned.
	 */
	private static <T extends ConfigItem> T removeFromList(List<T> items, T item) {
		Iterator<T> iter = items.iterator();
		while (iter.hasNext()) {
			T value = iter.next();
			if (value.getTag().equals(item.getTag())) {
				iter.remove();
				return value;
			}
		}

		return null;
	}

	/**
	 * The check compares counts only. Extra stored items also count as incomplete, and the
	 * write-back that follows deletes them through save.
	 */
	private static boolean isComplete(ConfigDefinition<?> cd, List<? extends ConfigItem> items) {
		return items.size() == cd.countAllFields();
	}

	/**
	 * Stored items in a group that are missing from the incoming configuration are deleted when
	 * that group is saved. An IllegalArgumentException raised while grouping, converting or saving
	 * is rethrown as CMUpdateException. The version is recorded only after every group has been
	 * saved.
	 */
	@Override
	public void updateGlobalConfig(String versionNumber, Configuration configuration) throws CMUpdateException {
		try {
			Multimap<String, GlobalConfigItem> multimap = ArrayListMultimap.create();
			for (ItemType item : configuration.getItem()) {
				String groupId = getGroupId(item.getTag());
				multimap.put(groupId, createGlobalConfigItem(item));
			}

			for (String groupId : multimap.keySet()) {
				Collection<GlobalConfigItem> configItems = multimap.get(groupId);
				saveGlobalConfigItems(groupId, configItems);
			}
		} catch (IllegalArgumentException e) {
			throw new CMUpdateException(e);
		}

		CMLocalConfig localConfig = getLocalConfig(CMLocalConfig.class);
		localConfig.setCurrentConfigVersion(versionNumber);
		saveLocalConfig(localConfig);
	}

	private void saveGlobalConfigItems(String groupId, Collection<GlobalConfigItem> configItems) {
		// validate the items by converting them strictly
		ConfigDefinition<?> def = ConfigDefinition.lookup(IGlobalConfig.class, groupId);
		Class<? extends IGlobalConfig> clazz = def.getNativeClass().asSubclass(IGlobalConfig.class);
		GlobalConfigConvertor.createStrict().fromItems(clazz, configItems);

		// store in database
		save(globalConfigItemDao, groupId, configItems);
	}

	/**
	 * The group is the text before the first dot, so "mail.smtp.host" falls in group "mail". A tag
	 * with no dot is rejected.
	 */
	private static String getGroupId(String tag) throws CMUpdateException {
		int pos = tag.indexOf(".");
		if (pos == -1) {
			throw new CMUpdateException("Illegal tag: " + tag);
		}
		return tag.substring(0, pos);
	}

	private static GlobalConfigItem createGlobalConfigItem(ItemType item) throws CMUpdateException {
		if (Strings.isNullOrEmpty(item.getTag())) {
			throw new CMUpdateException("Tag is missing");
		}
		if (Strings.isNullOrEmpty(item.getType())) {
			throw new CMUpdateException("Type is missing");
		}
		// valueOf throws IllegalArgumentException for an unknown name, which updateGlobalConfig
		// turns into CMUpdateException.
		EConfigValueType type = EConfigValueType.valueOf(item.getType());
		if (type == null) {
			throw new CMUpdateException("Unknown config value type: " + item.getType());
		}

		return new GlobalConfigItem(item.getTag(), item.getValue(), type);
	}

	public List<FlatConfigItem> getFlatLocalConfigItems() {
		List<FlatConfigItem> flatItems = new ArrayList<>();
		// byGroupId normalizes "%" to the pattern "%", so every local item is returned, whatever
		// its group.
		List<LocalConfigItem> items = localConfigItemDao.byGroupId("%");
		for (LocalConfigItem item : items) {
			flatItems.add(new FlatConfigItem(item.getTag(), item.getValue(), item.getValueType()));
		}
		return flatItems;
	}

	/**
	 * Works per tag: existing items get only their value replaced and keep their value type,
	 * unknown tags are inserted, and nothing is deleted.
	 */
	public void updateFlatLocalConfigItems(List<FlatConfigItem> flatItems) {
		for (FlatConfigItem flatItem : flatItems) {
			LocalConfigItem currentItem = localConfigItemDao.byTag(flatItem.getTag());
			if (currentItem != null) {
				currentItem.setValue(flatItem.getValue());
			} else {
				localConfigItemDao.save(new LocalConfigItem(flatItem.getTag(), flatItem.getValue(), flatItem.getValueType()));
			}
		}
	}

}
