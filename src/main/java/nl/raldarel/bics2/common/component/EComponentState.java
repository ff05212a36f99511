/*
 * Lifecycle stages of a component, in the order Main sets them.
 */
package nl.raldarel.bics2.common.component;

public enum EComponentState {

	CREATED,

	INITIALIZED,

	RUNNING,

	STOPPED;
}
