package nl.raldarel.bics2.config.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import nl.raldarel.bics2.common.entity.BaseEntity;

/**
 * A notification that a user dismissed, stored as a hash of the notification.
 */
@Entity
@Table
public final class DismissedNotification extends BaseEntity {

	/**
	 * Column length for the stored hash; a hash string longer than 32 characters does not fit the
	 * column.
	 */
	private static final int HASH_LENGTH = 32;

	/** Username from the user that dismissed the notification. */
	@Column(nullable = false)
	private String userName;

	/**
	 * Hash of the notification.
	 */
	@Column(length = HASH_LENGTH, nullable = false)
	private String notificationHash;

	/**
	 * Default constructor.
	 */
	private DismissedNotification() {
		// Intentionally left blank
	}

	/**
	 * Constructor.
	 */
	public DismissedNotification(final String userName, final String notificationHash) {
		// No validation here. Both columns are non-null, so a null user name or hash fails only
		// when the entity is persisted.
		this.userName = userName;
		this.notificationHash = notificationHash;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUsername(final String userName) {
		this.userName = userName;
	}

	/**
	 * Getter.
	 * 
	 * @return the notification hash
	 */
	public String getNotificationHash() {
		return this.notificationHash;
	}

	/**
	 * Setter.
	 * 
	 * @param notificationHash the notification hash to set
	 */
	public void setNotificationHash(final String notificationHash) {
		this.notificationHash = notificationHash;
	}

}
