package com.ixrorio.hsp.ui;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows registered HSP screens over the game activity, one above the other. Screens are built
 * on the UI thread after launch returns, so a caller may add its close listener right after
 * launch. When a screen closes, ViewEventManager is told (with the launched HSPUiUri itself) and
 * the launcher's listeners get onClose.
 */
public class HSPUiLauncher {

	private static final String TAG = "HSPUiLauncher";

	public interface HSPUiEventListener {
		void onShow();

		void onHide();

		void onClose();

		void onRotate(int orientation);

		void onUserInteraction();
	}

	private static HSPUiLauncher sInstance;

	private final List<HSPUiEventListener> mListeners = new CopyOnWriteArrayList<HSPUiEventListener>();

	public static synchronized HSPUiLauncher getInstance() {
		if (sInstance == null) {
			sInstance = new HSPUiLauncher();
		}
		return sInstance;
	}

	public void addUiEventListener(HSPUiEventListener listener) {
		mListeners.add(listener);
	}

	public void removeUiEventListener(HSPUiEventListener listener) {
		mListeners.remove(listener);
	}

	public void launch(final HSPUiUri uri) {
		Log.d(TAG, "launch : " + uri);
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ContentViewContainer view;
				try {
					view = (ContentViewContainer) Class.forName(uri.getClassName())
							.getConstructor(HSPUiUri.class).newInstance(uri);
				} catch (Exception e) {
					// The screen cannot be built: report it as closed so that waiting callers hear.
					Log.e(TAG, "cannot build " + uri, e);
					onViewClosed(uri);
					return;
				}
				view.show(HSPCore.getInstance().getGameActivity());
				for (HSPUiEventListener listener : mListeners) {
					listener.onShow();
				}
			}
		});
	}

	/** Called on the UI thread once a screen has been taken off. */
	void onViewClosed(HSPUiUri uri) {
		ViewEventManager.notifyCloseView(uri);
		for (HSPUiEventListener listener : mListeners) {
			listener.onClose();
		}
	}
}
