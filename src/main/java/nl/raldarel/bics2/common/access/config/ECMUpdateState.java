/*
 * States of the configuration update, as reported by the update service's getCurrentState.
 */
package nl.raldarel.bics2.common.access.config;

public enum ECMUpdateState {

	IDLE,

	COMM_FAILED,

	DOWNLOADING;
}
