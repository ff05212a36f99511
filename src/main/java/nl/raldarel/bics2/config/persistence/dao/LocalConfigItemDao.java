/*
 * Supplies the tag-pattern query that the shared group and tag lookups of ConfigItemDao run
 * against local config items.
 */
package nl.raldarel.bics2.config.persistence.dao;

import nl.raldarel.bics2.config.entity.LocalConfigItem;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

public final class LocalConfigItemDao extends ConfigItemDao<LocalConfigItem> {

	public LocalConfigItemDao(IDataTx dataTx) {
		super(dataTx, LocalConfigItem.class);
	}

	/**
	 * This query matches on tag only, so one query serves both prefix patterns and exact tags.
	 */
	@Override
	@NamedQuery(query = "from LocalConfigItem lci where lci.tag like :groupId")
	Query<LocalConfigItem> getByGroupIdQuery() {
		return getNamedQuery(LocalConfigItem.class);
	}

}
