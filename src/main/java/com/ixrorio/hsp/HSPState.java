package com.ixrorio.hsp;

/**
 * The SDK's state: INIT from HSPCore.createInstance until the launching info is loaded,
 * OFFLINE once it is (ready to log in), ONLINE after a successful login.
 */
public enum HSPState {
	HSP_STATE_INIT,
	HSP_STATE_OFFLINE,
	HSP_STATE_ONLINE
}
