package com.ixrorio.hsp.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

/** Shows a result to the user. */
public final class HSPResultUtil {

	private HSPResultUtil() {
	}

	/** An alert with the result's code; the listener runs when the user dismisses it. */
	public static void showErrorAlertDialog(final HSPResult result, final DialogInterface.OnClickListener listener) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(HSPCore.getInstance().getGameActivity())
						.setTitle(ResourceUtil.getString("hsp.common.alert.error.title"))
						.setMessage(ResourceUtil.getString("hsp.common.alert.error.msg", result.getCode()))
						.setPositiveButton(ResourceUtil.getString("hsp.common.alert.ok"), listener)
						.setCancelable(false)
						.show();
			}
		});
	}
}
