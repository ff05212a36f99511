package nl.raldarel.bics2.common;

/**
 * The tasks of the BICS2 back end.
 */
public enum EBics2Task {

	CM_UPDATER,

	CM_NOTIFICATION_UPDATER;

	public String getId() {
		return name();
	}
}
