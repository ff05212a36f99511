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

	public final List<T> byGroupId(String groupId) {
		String g = groupId;
		if (g.endsWith(SQL_WILDCARD)) {
			g = g.substring(0, g.length() - 1);
		}
		if (g.endsWith(".")) {
			g = g.substring(0, g.length() - 1);
		}
		if (!g.isEmpty()) {
			g = g + ".";
		}

		Query<T> query = getByGroupIdQuery();
		query.setParameter("groupId", g + SQL_WILDCARD);
		return list(query);
	}

	public final T byTag(String tag) {
		Query<T> query = getByGroupIdQuery();
		query.setParameter("groupId", tag);
		return uniqueResult(query);
	}

	abstract Query<T> getByGroupIdQuery();

}
