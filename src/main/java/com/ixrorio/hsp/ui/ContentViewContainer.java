package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.view.TopBarViewToast;
import com.ixrorio.hsp.util.Log;

/**
 * Base of every HSP screen. A subclass is built with its HSPUiUri, gives its content to setView,
 * and leaves with closeView (from any thread). The screen is a
 * full-screen dialog over the game activity; the back key calls onBackButtonPressed.
 */
public class ContentViewContainer {

	private static final String TAG = "ContentViewContainer";

	private final HSPUiUri mUiUri;
	private View mView;
	private Dialog mDialog;
	private boolean mClosed = false;

	public ContentViewContainer(HSPUiUri uri) {
		mUiUri = uri;
	}

	/** The game activity the screen is shown over. */
	protected Activity getActivity() {
		return HSPCore.getInstance().getGameActivity();
	}

	protected void setView(View view) {
		mView = view;
	}

	protected View getView() {
		return mView;
	}

	protected void onBackButtonPressed() {
		closeView();
	}

	public void closeView() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mClosed) {
					return;
				}
				mClosed = true;
				Log.d(TAG, "closeView : " + mUiUri);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				HSPUiLauncher.getInstance().onViewClosed(mUiUri);
			}
		});
	}

	void show(Activity activity) {
		View content = mView;
		if ("true".equals(mUiUri.getParameter("_topbarShow"))) {
			TopBarViewToast topBar = new TopBarViewToast(mUiUri);
			topBar.setOnCloseClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackButtonPressed();
				}
			});
			LinearLayout frame = new LinearLayout(activity);
			frame.setOrientation(LinearLayout.VERTICAL);
			frame.addView(topBar.getView());
			frame.addView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			content = frame;
		}
		mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
			@Override
			public void onBackPressed() {
				onBackButtonPressed();
			}
		};
		mDialog.setCancelable(false);
		mDialog.setContentView(content);
		mDialog.show();
	}
}
