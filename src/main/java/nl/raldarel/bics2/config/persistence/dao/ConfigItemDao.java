/*
 * Base DAO for configuration items stored under dotted tags. Each subclass supplies one query that
 * matches tags with a like pattern bound to the groupId parameter. byGroupId turns a group id into
 * a prefix pattern, and byTag reuses the same query to find one item.
 */
package nl.raldarel.bics2.config.persistence.dao;

import java.util.List;

import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.raldarel.bics2.config.entity.ConfigItem;
import nl.technolution.hibernate.IDataTx;

import org.hibernate.query.Query;

public abstract class ConfigItemDao<T extends ConfigItem> extends AbstractDao<T> {

	private static final String SQL_WILDCARD = "%";

	protected ConfigItemDao(IDataTx dataTx, Class<T> clazz) {
		super(dataTx, clazz);
	}

	/**
	 * The group id is normalized first: one trailing % and then one trailing dot are stripped, and
	 * a dot is added back unless the result is empty. So "net", "net." and "net.%" all query
	 * "net.%", while "" or "%" queries "%", which matches every tag.
	 */
	public final List<T> byGroupId(String groupId) {
		String prefix = groupId;
		if (prefix.endsWith(SQL_WILDCARD)) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		if (prefix.endsWith(".")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		if (!prefix.isEmpty()) {
			prefix = prefix + ".";
		}

		Query<T> query = getByGroupIdQuery();
		query.setParameter("groupId", prefix + SQL_WILDCARD);
		return list(query);
	}

	/**
	 * The tag goes unchanged into the like query, so a tag without wildcards matches exactly one
	 * stored tag. uniqueResult turns that match into a single item.
	 */
	public final T byTag(String tag) {
		Query<T> query = getByGroupIdQuery();
		query.setParameter("groupId", tag);
		return uniqueResult(query);
	}

	abstract Query<T> getByGroupIdQuery();

}
