package nl.raldarel.bics2.common.access.config;

import java.util.List;

import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.Notification;

import org.joda.time.DateTime;

/**
 * The notifications for the users.
 */
public interface INotificationService {

	/**
	 * @return whether the notifications changed after the given time
	 */
	boolean checkForUpdatedNotifications(DateTime lastChecked);

	List<Notification> getValidNotifications(ELanguage language);

	void dismissNotification(int notificationId, String userName);

	boolean isDismissed(Notification notification, String userName);
}
