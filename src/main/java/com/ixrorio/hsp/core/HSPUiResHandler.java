package com.ixrorio.hsp.core;

/** A packet handler that HandlerDelegator calls on the UI thread. */
public abstract class HSPUiResHandler implements HSPResHandler {
}
