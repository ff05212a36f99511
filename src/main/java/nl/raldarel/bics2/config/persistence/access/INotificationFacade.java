package nl.raldarel.bics2.config.persistence.access;

import java.util.List;

import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.common.entity.config.Notification;

/**
 * Interface for accessing notifications.<p> Interface exclusively for use by the Configuration Manager.
 * 
 */
public interface INotificationFacade extends INotificationService {

	/**
	 * Update the notifications with the given notifications content.
	 * 
	 * @param notifications - the notifications to update with
	 */
	void updateNotifications(List<Notification> notifications);

}
