package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.ui.DialogManager;

import org.json.JSONObject;

/**
 * Ends a token login that the token-login server or the terms page refused: the shared
 * HSPLoginUtil.mResultObj (with the server's answer as detail, when given) goes to the game.
 */
class HSPLoginUtilCB {

	void onProcessError(JSONObject json) {
		if (json != null) {
			HSPLoginUtil.mResultObj.setDetail(json.toString());
		}
		HSPSilosService.setLoginResult(HSPLoginUtil.mResultObj);

		// As HSPLoginUtil.handleResult does for a failure, without a second alert: a refusal
		// from the server has had its alert already.
		LoginService.getLoginService().setIsLoginProcessing(false);
		DialogManager.closeAllProgressDialog();
		if (HSPLoginUtil.mIxrorioCertificationRequired) {
			HSPUtil.showUserCertificationWebview(HSPLoginUtil.mIxrorioCertificationToken);
		}
	}
}
