/*
 * Supplies the tag-pattern query that the shared group and tag lookups of ConfigItemDao run
 * against global config items.
 */
package nl.raldarel.bics2.config.persistence.dao;

import nl.raldarel.bics2.config.entity.GlobalConfigItem;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

public final class GlobalConfigItemDao extends ConfigItemDao<GlobalConfigItem> {

	public GlobalConfigItemDao(IDataTx dataTx) {
		super(dataTx, GlobalConfigItem.class);
	}

	/**
	 * This query matches on tag only, so a single query serves both prefix patterns and exact
	 * tags.
	 */
	@Override
	@NamedQuery(query = "from GlobalConfigItem gci where gci.tag like :groupId")
	Query<GlobalConfigItem> getByGroupIdQuery() {
		return getNamedQuery(GlobalConfigItem.class);
	}

}
