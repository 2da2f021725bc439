package com.ixrorio.hsp.core;

/** An HTTP handler that HandlerDelegator calls on the UI thread. */
public abstract class HSPUiHttpResHandler implements HSPHttpResHandler {
}
