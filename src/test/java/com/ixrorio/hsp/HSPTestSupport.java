package com.ixrorio.hsp;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import standin.platform.BipServer;
import standin.platform.MashupServer;
import standin.platform.NoticeServer;
import standin.platform.PhoneMappingServer;
import standin.platform.PhotoServer;
import standin.platform.PlatformServer;
import standin.platform.TermsServer;

/** Starts the platform's stand-ins and the SDK for the platform SDK's tests. */
public final class HSPTestSupport {

	private HSPTestSupport() {
	}

	/** Starts PlatformServer with the other platform stand-ins joined to it. */
	public static PlatformServer startPlatform() throws IOException {
		PlatformServer server = PlatformServer.start();
		BipServer.install(server);
		MashupServer.install(server);
		NoticeServer.install(server);
		PhoneMappingServer.install(server);
		PhotoServer.install(server);
		TermsServer.install(server);
		return server;
	}

	/** Creates HSPCore with the server's launching address and waits until its launching info is loaded. */
	public static void startSdk(Activity activity, PlatformServer server) {
		HSPConfiguration config = HSPConfiguration.getInstance(activity);
		config.setLaunchingServerUrl(server.baseUrl() + "/launching");
		HSPCore.createInstance(activity, config);
		waitFor(HSPCore::isInitialized);
	}

	/** Logs the account in through the token login and its OAuth login; waits until it is done. */
	public static void login(String account) {
		final String before = HSPCore.getInstance().getTicket();
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", account);
		HSPLoginUtil.loginByOAuthWithTokenUrl(StringUtil.getToastLoginUrl("toast", params), HSPLoginUtil.LoginType.LOGIN);
		waitFor(() -> !before.equals(HSPCore.getInstance().getTicket())
				&& !LoginService.getLoginService().isLoginProcessing());
	}

	/** Idles the main looper until cond holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("condition not met in 10 s");
	}
}
