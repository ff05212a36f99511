/*
 * Internal states of the configuration update cycle, each mapped to the coarser ECMUpdateState
 * reported outward: both checking states report IDLE, a pending retry reports COMM_FAILED, and
 * updating reports DOWNLOADING.
 */
package nl.raldarel.bics2.config.update;

import nl.raldarel.bics2.common.access.config.ECMUpdateState;

public enum EUpdateState {

    CHECK_SLEEP(ECMUpdateState.IDLE),

    CHECK_CONFIG(ECMUpdateState.IDLE),

    RETRY_SLEEP(ECMUpdateState.COMM_FAILED),

    UPDATE_CONFIG(ECMUpdateState.DOWNLOADING);

    private final ECMUpdateState externalState;

    EUpdateState(final ECMUpdateState externalState) {
        this.externalState = externalState;
    }

    public ECMUpdateState getExternalState() {
        return externalState;
    }

}
