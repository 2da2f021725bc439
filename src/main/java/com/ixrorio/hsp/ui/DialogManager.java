/*
 * Shows and closes the SDK's progress dialogs and fills two-button alerts. The progress work runs
 * through UiThreadUtil, so sProgressDialogs is only touched on the UI thread, and
 * closeAllProgressDialog dismisses every dialog shown so far, however many show calls stacked up.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/** The SDK's dialogs on the game activity; callable from any thread. */
public final class DialogManager {

	/**
	 * Each progress dialog shown, in show order, until closeAllProgressDialog clears the list.
	 */
	private static final List<ProgressDialog> sProgressDialogs = new ArrayList<ProgressDialog>();

	private DialogManager() {
	}

	public static void showProgressDialog() {
		// The no-argument form is cancelable.
		showProgressDialog(true);
	}

	public static void showProgressDialog(final boolean cancelable) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				// With no HSPCore instance there is no activity, so the request is dropped and
				// nothing is added to the list.
				if (ResourceUtil.getActivity() == null) {
					return;
				}
				ProgressDialog dialog = new ProgressDialog(ResourceUtil.getActivity());
				dialog.setMessage(ResourceUtil.getString("hsp.common.progress.msg"));
				dialog.setCancelable(cancelable);
				dialog.show();
				sProgressDialogs.add(dialog);
			}
		});
	}

	public static void closeAllProgressDialog() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				for (ProgressDialog dialog : sProgressDialogs) {
					dialog.dismiss();
				}
				sProgressDialogs.clear();
			}
		});
	}

	/** Fills the builder (title only when given) with two buttons and shows it; on the UI thread. */
	public static void showAlertDialogWithTwoButtonWithBuilder(AlertDialog.Builder builder, String title,
			String message, String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.show();
	}
}
