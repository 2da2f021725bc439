/*
 * Robolectric tests for the IxrorioID entry points, run against a local SignInServer whose base
 * URL reaches the SDK through a system property. restart() empties the SDK's static fields by
 * reflection, standing for a new process while the saved preferences stay. The tests cover:
 * storing the configuration and rebuilding it, falling back on an unreadable saved value, failures
 * before init, a full login through LoginActivity's WebView, keeping the token over a restart, and
 * revoking it on logout. Every callback result goes into lists. Results that arrive later are
 * awaited by polling the main looper.
 */
package com.pridalio.android.hangameid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import com.pridalio.android.hangameid.auth.AuthManager;
import com.pridalio.android.hangameid.auth.AuthToken;
import com.pridalio.android.hangameid.auth.LoginActivity;
import com.pridalio.android.hangameid.util.PreferencesUtil;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class IxrorioIDTest {
	/**
	 * start() returns the base URL that setUp places in the server property.
	 */
	private final SignInServer server = new SignInServer();
	private Activity activity;
	/**
	 * Every callback result lands here in arrival order, successes included, which the tests check
	 * with isSuccess.
	 */
	private final List<IxrorioIDException> results = new ArrayList<IxrorioIDException>();
	private final List<AuthToken> tokens = new ArrayList<AuthToken>();
	private final IxrorioIDCallback callback = e -> results.add(e);
	/**
	 * Records the token, which may be null, and the result of each login attempt.
	 */
	private final IxrorioIDDataCallback<AuthToken> loginCallback = (t, e) -> { tokens.add(t); results.add(e); };

	@Before
	public void setUp() throws Exception {
		// Clears the statics first, so no test starts with the SDK initialised by an earlier one.
		restart();
		// The property is set before the activity is built and before init, so the SDK uses the
		// local server.
		System.setProperty(IxrorioIDConstants.PROPERTY_SERVER_URL, server.start());
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The property is removed and the server stopped, so the next setUp starts clean with a
		// new server.
		System.clearProperty(IxrorioIDConstants.PROPERTY_SERVER_URL);
		server.stop();
	}

	/** A new process: the SDK's statics are gone, the saved preferences stay. */
	private static void restart() throws Exception {
		set(IxrorioID.class, "INITIALIZED", false);
		set(IxrorioID.class, "HANGAMEID_CONFIGURATION", null);
		set(AuthManager.class, "INSTANCE", null);
		set(PreferencesUtil.class, "INSTANCE", null);
	}

	/**
	 * Sets a static field, private ones included, which is why the target object passed is null.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private void init() {
		// Uses non-default values (BETA, JP, debug log on), so the test can tell they were
		// restored after a restart.
		IxrorioID.init(activity, new IxrorioIDConfiguration.Builder().setServerType(ServerType.BETA).setLocaleType(LocaleType.JP).setShowDebugLog(true).build());
	}

	/** Runs the login view as the user would: the page's form is submitted with an id and password. */
	private AuthToken login() throws Exception {
		IxrorioID.openLoginView(activity, loginCallback);
		// The SDK only asks for LoginActivity through startActivityForResult, so the test builds
		// that activity itself from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		WebView web = (WebView) shadowOf(page).getContentView();
		// Submits the page's login form with the given id and password and returns the URL the
		// server redirects to.
		String redirect = SignInServer.submitLogin(shadowOf(web).getLastLoadedUrl(), "gamer", "secret");
		// The WebView client must intercept that redirect. That is how the page sets its result
		// and finishes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		// Passes the page's result back with the original request code, as the host activity
		// would.
		IxrorioID.onActivityResult(activity, started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(IxrorioID.isSuccess(results.get(results.size() - 1)));
		return tokens.get(tokens.size() - 1);
	}

	private IxrorioIDException awaitResult(int count) throws InterruptedException {
		// Polls up to 250 times at 20 ms each, about 5 seconds, running the main looper every
		// round so callbacks posted from background work get delivered.
		for (int i = 0; i < 250 && results.size() < count; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Requires exactly count results, so an extra callback fails the test as well. For
		// example, awaitResult(2) after one login waits for the second result and returns it.
		assertEquals(count, results.size());
		return results.get(count - 1);
	}

	@Test
	public void initStoresConfigurationAndNewProcessRebuildsIt() throws Exception {
		init();
		assertEquals(ServerType.BETA, IxrorioID.getServerType());
		assertEquals(LocaleType.JP, IxrorioID.getLocaleType());
		assertTrue(IxrorioID.isShowEnabledLog());

		restart();
		// Rebuilds the configuration from the saved preferences only, without a configuration
		// argument.
		IxrorioID.initFromAccountManager(activity);
		assertEquals(ServerType.BETA, IxrorioID.getConfiguration().getServerType());
		assertEquals(LocaleType.JP, IxrorioID.getLocaleType());
		assertTrue(IxrorioID.isShowEnabledLog());
	}

	@Test
	public void unreadableSavedValueFallsBackToDefault() throws Exception {
		init();
		// Overwrites only the saved server type with a value that is not a ServerType name. The
		// saved locale is still read, so each value falls back on its own.
		activity.getSharedPreferences("com.pridalio.android.ixrorio.easylogin", Context.MODE_PRIVATE).edit()
				.putString("com.pridalio.android.ixrorio.easylogin.servertype", "NOPE").commit();
		restart();
		IxrorioID.initFromAccountManager(activity);
		assertEquals(IxrorioIDConstants.DEFAULT_VAL_SERVER_TYPE, IxrorioID.getServerType());
		assertEquals(LocaleType.JP, IxrorioID.getLocaleType());
	}

	@Test
	public void beforeInitGettersAreEmptyAndCallsFailInTheCallback() throws Exception {
		assertNull(IxrorioID.getConfiguration());
		assertNull(IxrorioID.getServerType());
		assertNull(IxrorioID.getLocaleType());
		assertFalse(IxrorioID.isShowEnabledLog());
		assertFalse(IxrorioID.hasAuthToken());

		IxrorioID.openLoginView(activity, loginCallback);
		// The login failure arrives at once, and no login activity is started.
		assertEquals(IxrorioIDException.CODE_NOT_INITIALIZED, results.get(0).getCode());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		IxrorioID.logout(activity, callback);
		// The logout failure comes through the callback later, so it is awaited as the second
		// result.
		assertEquals(IxrorioIDException.CODE_NOT_INITIALIZED, awaitResult(2).getCode());
	}

	@Test
	public void loginTokenSurvivesRestartAndLogoutRevokesIt() throws Exception {
		init();
		AuthToken token = login();
		assertEquals("gamer", token.getUserId());
		// The server still counts this access token as active.
		assertTrue(server.isActive(token.getAccessToken()));
		assertEquals(token, IxrorioID.getAuthToken());

		restart();
		init();
		// A plain init after a restart brings back the saved token.
		assertEquals(token.getAccessToken(), IxrorioID.getAuthToken().getAccessToken());

		IxrorioID.logout(activity, callback);
		// The first result belongs to the login, so the logout's result is the second.
		assertTrue(IxrorioID.isSuccess(awaitResult(2)));
		assertFalse(IxrorioID.hasAuthToken());
		assertFalse(server.isActive(token.getAccessToken()));
	}

	@Test
	public void logoutViewAsksFirst() throws Exception {
		init();
		AuthToken token = login();

		IxrorioID.openLogoutView(activity, callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining the dialog reports CODE_CANCELED and keeps the token.
		assertEquals(IxrorioIDException.CODE_CANCELED, awaitResult(2).getCode());
		assertTrue(IxrorioID.hasAuthToken());

		IxrorioID.openLogoutView(activity, callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming gives the third result, a success, and the token is revoked on the server as
		// well.
		assertTrue(IxrorioID.isSuccess(awaitResult(3)));
		assertFalse(IxrorioID.hasAuthToken());
		assertFalse(server.isActive(token.getAccessToken()));
	}

	@Test
	public void cancelledLoginReportsFailureAndKeepsNoToken() {
		init();
		IxrorioID.openLoginView(activity, loginCallback);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		// Leaving the page with back delivers a result without a token: the callback gets null and
		// a failure.
		page.onBackPressed();
		IxrorioID.onActivityResult(activity, started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertNull(tokens.get(0));
		assertFalse(IxrorioID.isSuccess(results.get(0)));
		assertFalse(IxrorioID.hasAuthToken());
	}
}
