/*
 * Keeps the stored notification set and per-user dismissals. A full replace swaps out every
 * notification, and readers filter by language and validity window. Dismissals store a content
 * hash instead of the notification id, so they still apply after a replace re-creates an identical
 * notification.
 */
package nl.raldarel.bics2.config.persistence.facade;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;

import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.config.entity.DismissedNotification;
import nl.raldarel.bics2.config.persistence.access.INotificationFacade;
import nl.raldarel.bics2.config.persistence.dao.DismissedNotificationDao;
import nl.raldarel.bics2.config.persistence.dao.NotificationDao;
import nl.technolution.hibernate.IDataTx;

import org.joda.time.DateTime;

public final class NotificationFacade implements INotificationFacade {

	private final NotificationDao notificationDao;
	private final DismissedNotificationDao dismissedNotificationDao;

	public NotificationFacade(IDataTx dataTx) {
		this.notificationDao = new NotificationDao(dataTx);
		this.dismissedNotificationDao = new DismissedNotificationDao(dataTx);
	}

	/**
	 * With no notifications stored, the result is true. Otherwise only the update time of the row
	 * that getFirst returns is compared with lastChecked.
	 */
	public boolean checkForUpdatedNotifications(DateTime lastChecked) {
		Notification notification = notificationDao.getFirst();
		if (notification == null) {
			return true;
		}
		return notification.getUpdateTime().isAfter(lastChecked);
	}

	/**
	 * All rows are deleted before the new list is saved, so the stored set becomes exactly the
	 * given list. An empty list clears everything.
	 */
	@Override
	public void updateNotifications(List<Notification> notifications) {
		notificationDao.deleteAll();
		for (Notification notification : notifications) {
			notificationDao.save(notification);
		}
	}

	public List<Notification> getValidNotifications(ELanguage language) {
		List<Notification> all = notificationDao.getAll();
		return all.stream().filter(notification -> notification.getLanguage() == language).filter(NotificationFacade::isValidNow)
				.collect(Collectors.toList());
	}

	/**
	 * validFrom must lie strictly in the past. A null validUntil leaves the notification valid
	 * with no end.
	 */
	private static boolean isValidNow(Notification notification) {
		return notification.getValidFrom().isBeforeNow()
				&& (notification.getValidUntil() == null || notification.getValidUntil().isAfterNow());
	}

	/**
	 * Non-dismissable notifications are ignored. Each call on a dismissable one adds another row,
	 * which isDismissed still treats as dismissed.
	 */
	public void dismissNotification(int notificationId, String userName) {
		Notification notification = notificationDao.findByPrimaryKey(notificationId);
		if (notification.isDismissable()) {
			DismissedNotification dismissed = new DismissedNotification(userName, createHash(notification));
			dismissedNotificationDao.save(dismissed);
		}
	}

	public boolean isDismissed(Notification notification, String userName) {
		return dismissedNotificationDao.isDismissed(userName, createHash(notification));
	}

	/**
	 * The fields are concatenated into one string. Any change to message, link, language,
	 * validFrom or the dismissable flag gives a new hash, which makes the notification reappear
	 * for users who dismissed it. The MD5 digest is returned as 32 hex characters.
	 */
	private static String createHash(Notification notification) {
		// the updateTime is not part of the hash
		String toHash = "" + notification.getMessage() + notification.getLink() + notification.getLanguage() + notification.getValidFrom()
				+ notification.isDismissable();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(toHash.getBytes(StandardCharsets.UTF_8));
			return BaseEncoding.base16().encode(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to be taken.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

}
