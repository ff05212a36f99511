/*
 * Looks up whether a user has dismissed a notification, identified by a hash of its content rather
 * than by its id.
 */
package nl.raldarel.bics2.config.persistence.dao;

import nl.raldarel.bics2.common.persistence.dao.AbstractDao;
import nl.raldarel.bics2.config.entity.DismissedNotification;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.NamedQuery;

import org.hibernate.query.Query;

public final class DismissedNotificationDao extends AbstractDao<DismissedNotification> {

	public DismissedNotificationDao(IDataTx dataTx) {
		super(dataTx, DismissedNotification.class);
	}

	/**
	 * Any matching row counts as dismissed, so duplicate dismissal rows for the same user and hash
	 * give the same answer as one row.
	 */
	@NamedQuery(query = "from DismissedNotification n where n.userName = :user and n.notificationHash = :hash")
	public boolean isDismissed(String userName, String hash) {
		Query<DismissedNotification> query = getNamedQuery(DismissedNotification.class);
		query.setParameter("user", userName).setParameter("hash", hash);
		return !query.list().isEmpty();
	}

}
