package com.ixrorio.hsp;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import standin.platform.PlatformServer;

/** Starts the platform's stand-ins and the SDK for the platform SDK's tests. */
public final class HSPTestSupport {

	private HSPTestSupport() {
	}

	/** Starts PlatformServer with every other stand-in (standin.platform.*Server.install) that exists. */
	public static PlatformServer startPlatform() throws IOException {
		PlatformServer server = PlatformServer.start();
		URL self = PlatformServer.class.getResource("PlatformServer.class");
		String[] names = new File(self.getPath()).getParentFile().list();
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith("Server.class") && !name.contains("$") && !name.equals("PlatformServer.class")) {
				try {
					Class.forName("standin.platform." + name.replace(".class", ""))
							.getMethod("install", PlatformServer.class).invoke(null, server);
				} catch (NoSuchMethodException e) {
					// not a stand-in of its own (started by another one)
				} catch (ReflectiveOperationException e) {
					throw new IOException("cannot install " + name, e);
				}
			}
		}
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
