/*
 * Reads, bulk-deletes and (through AbstractDao) saves the stored notifications.
 */
package nl.raldarel.bics2.config.persistence.dao;

import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

public final class NotificationDao extends AbstractDao<Notification> {

	public NotificationDao(IDataTx dataTx) {
		super(dataTx, Notification.class);
	}

	/**
	 * The query has no ordering, so "first" is whichever row the database returns first. The
	 * result is null when the table is empty.
	 */
	@NamedQuery(query = "from Notification")
	public Notification getFirst() {
		Query<Notification> query = getNamedQuery(Notification.class);
		query.setFirstResult(0);
		query.setMaxResults(1);
		return query.uniqueResult();
	}

	/**
	 * Removes every notification in one statement and returns the number of rows deleted.
	 */
	@NamedQuery(query = "delete from Notification")
	public int deleteAll() {
		Query<?> query = getNamedUpdateQuery();
		return query.executeUpdate();
	}

}
