/*
 * Keeps a static list of close listeners, and notifyCloseView passes each of them the launched
 * HSPUiUri itself, so a listener can compare it with its own instance.
 */
package com.ixrorio.hsp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners which screen closed. Listeners may remove themselves while being told.
 */
public class ViewEventManager {

	public interface CloseViewEventListener {
		void onCloseView(HSPUiUri uiUri);
	}

	private static final List<CloseViewEventListener> sCloseListeners = new CopyOnWriteArrayList<CloseViewEventListener>();

	public static void addCloseViewEventListener(CloseViewEventListener listener) {
		sCloseListeners.add(listener);
	}

	public static void removeCloseViewEventListener(CloseViewEventListener listener) {
		sCloseListeners.remove(listener);
	}

	static void notifyCloseView(HSPUiUri uiUri) {
		// Iterates over a snapshot, so add or remove calls made during this pass don't disturb it.
		for (CloseViewEventListener listener : sCloseListeners) {
			listener.onCloseView(uiUri);
		}
	}
}
