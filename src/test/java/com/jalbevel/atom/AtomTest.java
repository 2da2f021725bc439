/*
 * Runs the reward SDK the way a Unity game calls it, against a local RewardServer reached through
 * the JVM's HTTP proxy properties. It then checks the form parsing and cipher that the server
 * exchange rests on. setUp clears the SDK's singletons, adds a com.google account whose email
 * derives the user key, starts the server and initialises the SDK with a game activity.
 * Robolectric does not run started services or package broadcasts on its own. drive therefore
 * hands queued service intents to one AtomService, and install calls the manifest's receivers
 * directly. waitFor then idles the main looper until background work shows up on the server or in
 * the database.
 */
package com.jalbevel.atom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalbevel.httpclient.HttpPost;
import com.jalbevel.httpclient.HttpUtils;
import com.jalbevel.security.AES256Cipher;
import com.raltalin.SK10462.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.reward.RewardServer;

/** The reward SDK's calls as the game makes them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AtomTest {

	/**
	 * RAP_KEY is also the key that decrypts the offerwall's data parameter, and EMAIL's bytes
	 * derive the user key.
	 */
	static final String AID = "aid-1", RAP_KEY = "rap-key-1", EMAIL = "player@example.com";

	Application app;
	RewardServer server;
	UnityPlayerNativeActivity game;
	AtomService service;
	String userKey;
	/**
	 * Holds each point amount MyPointSubject passes on, in order. It is synchronized because
	 * callbacks fill it while the test reads it.
	 */
	final List<Integer> points = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the SDK's singletons outlive a test in the same sandbox
		for (Class<?> c : new Class<?>[] { AtomDatabase.class, AtomDatabase.DatabaseHelper.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// callbackEvent and the recorded Unity messages are static, so they are reset here too.
		AtomAd.callbackEvent = null;
		UnityPlayer.sentMessages.clear();
		MyPointSubject.getInstance().setObservers(points::add);
		shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
		// A name-based (version 3) UUID of the email's UTF-8 bytes; Consts.ATOM_USER_KEY must
		// equal it after init.
		userKey = UUID.nameUUIDFromBytes(EMAIL.getBytes("utf8")).toString();

		server = new RewardServer();
		server.addKey(AID, RAP_KEY);
		// Routing plain HTTP through the server as proxy sends requests for the sample hosts to
		// it, whichever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));

		game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		AtomUnity.getInstance().initAtom("Gold", AID, RAP_KEY, 0, game);
	}

	@After
	public void tearDown() {
		// Clearing the proxy keeps later HTTP off a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void initFillsTheSdkValues() {
		assertEquals(AID, Consts.ATOM_AID);
		assertEquals(RAP_KEY, Consts.ATOM_RAP_KEY);
		assertEquals(userKey, Consts.ATOM_USER_KEY);
		assertFalse(Consts.isLayoutUse);
	}

	@Test
	public void resumeStartsRewardPolling() {
		// resume only queues the REWARD_POLLING service; drive runs it so the poll reaches the
		// server.
		Atom.resume(game);
		assertEquals("com.jalbevel.atom.REWARD_POLLING", shadowOf(app).peekNextStartedService().getAction());
		drive();
		waitFor(() -> server.polls.contains(userKey));
	}

	@Test
	public void offerwallJoinsAnAdAndItsCloseReachesUnity() throws Exception {
		// Re-initialised with an extra true flag before the offerwall starts.
		AtomUnity.getInstance().initAtom("Gold", AID, RAP_KEY, 0, true, game);
		server.addAd("com.example.puzzle", 0, "gold", 50, "Puzzle");
		// The arguments 1 and 2 must arrive as FEMALE and THIRTIES in the intent, and as the
		// sex_type and age_type codes in the encrypted data.
		AtomUnity.getInstance().startAtom("u1", 1, 2, true, "Scene", "OnAtom", game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Atom.SexType.FEMALE, intent.getSerializableExtra("sex_type"));
		assertEquals(Atom.AgeType.THIRTIES, intent.getSerializableExtra("age_type"));

		AtomAd ad = Robolectric.buildActivity(AtomAd.class, intent).setup().get();
		WebView web = ad.findViewById(R.id.atom_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://rewards.sample-host.example/ad/main.rap?aid=aid-1&data="));
		// data is the query's form-decoded value, decrypted with the RAP key. It starts with uid,
		// the user key, an empty adid and fixed flags.
		String data = AES256Cipher.decode(HttpUtils.deserializeFormParam(Uri.parse(url).getQuery()).get("data"), RAP_KEY);
		assertTrue(data, data.startsWith("uid=u1&user_key=" + userKey + "&adid=&mrkt_type=COM0140001"
				+ "&sex_type=COM0070002&age_type=COM0060003&v=1.5.1&debug_yn=true"));

		Intent join = join(web);
		assertEquals(Consts.ACTION_AD_JOIN, join.getAction());
		assertEquals("com.example.puzzle", join.getStringExtra("package_name"));
		assertEquals("R1", join.getStringExtra("rid"));
		assertEquals(0, join.getIntExtra("ad_join_type", -1));
		assertTrue(join.getLongExtra("ad_join_time", -1) > 0);

		// The close button sends the registered Scene.OnAtom message with close and finishes the
		// offerwall.
		ad.findViewById(R.id.atom_close).performClick();
		assertEquals(Arrays.asList("Scene.OnAtom(close)"), UnityPlayer.sentMessages);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void shopShowsTheShopPageForTheUser() throws Exception {
		// A user id containing a space must reach the shop page, which is fetched from the server
		// through the proxy, as uid u 1.
		Atom.startShop(game, "u 1", true);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ShopMob.class.getName(), intent.getComponent().getClassName());
		ShopMob shop = Robolectric.buildActivity(ShopMob.class, intent).setup().get();
		String page = fetch(shadowOf(webOf(shop)).getLastLoadedUrl());
		assertTrue(page, page.contains("uid u 1 (test)"));
	}

	@Test
	public void installedAdIsCompletedAndItsRowDeleted() throws Exception {
		server.addAd("com.example.puzzle", 0, "gold", 50, "Puzzle");
		// Joining records the package as a reward target, but nothing satisfies a reward before
		// the app is installed.
		service().onStartCommand(join(webOf(offerwall())), 0, 1);
		assertTrue(database().isRewardTargetApp("com.example.puzzle"));
		assertTrue(database().selectAppSatisfyReward().isEmpty());

		// The install broadcast leads to the completion of R1 and deletion of its row in
		// background work, hence the waitFor.
		install("com.example.puzzle");
		waitFor(() -> server.completions.contains("R1") && !database().isRewardTargetApp("com.example.puzzle"));
	}

	@Test
	public void pollingPaysANewRewardAcksItAndPollsAgainLater() {
		// A new reward for this user with sequence 1. Polling must pay 30 points, acknowledge R7
		// and schedule the next poll as an alarm.
		server.addReward(userKey, "R7", "gold", 30, 1, "Quiz");
		poll();
		waitFor(() -> server.acks.contains("R7"));
		assertEquals(Arrays.asList(30), points);
		assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void confirmAJCConfirmsTheGameOnceAndNotAgain() {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS);
		server.addKey("pb-1", "pb-key");
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		ConfirmAJCHandler handler = new ConfirmAJCHandler() {
			public void onCompleted() { events.add("completed"); }
			public void onFailed(String code, String msg) { events.add("failed " + code); }
			public void onError(Throwable e) { events.add("error " + e); }
		};
		// The server records each confirmation as the package name followed by the user key.
		new ConfirmAJC(game, "pb-1", "pb-key").execute(handler);
		waitFor(() -> !events.isEmpty());
		assertEquals("com.raltalin.SK10462 " + userKey, server.confirmations.get(0));
		// A second confirm through AtomUnity must call neither the server nor the handler again,
		// so the first success is remembered.
		AtomUnity.getInstance().confirmAJC(game, "pb-1", "pb-key");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("completed"), events);
		assertEquals(1, server.confirmations.size());
	}

	@Test
	public void userKeyAndAdIdAreWhatSetUpStored() {
		assertEquals(userKey, Atom.getUserKey());
		// no Play services on this host: the ad id stays empty
		ShadowLooper.idleMainLooper();
		assertEquals("", Atom.getAdId());
	}

	@Test
	public void runTypeAdIsCompletedOnlyWhenTheAppRuns() throws Exception {
		// Type 1 ads complete on a run of the app, not on install; here the app is installed
		// before the join.
		server.addAd("com.example.runner", 1, "gem", 5, "Runner");
		install("com.example.runner");
		service().onStartCommand(join(webOf(offerwall())), 0, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(database().selectAppSatisfyReward().isEmpty());
		// The row waits for a run check with state 1 instead of counting as satisfied.
		assertEquals(1, database().selectRewardAppForRunCheck().get(0).getRewardAppState());

		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.processName = "com.example.runner";
		// Listing the package among running processes lets the run check complete R1 and delete
		// the row.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(running));
		waitFor(() -> server.completions.contains("R1") && !database().isRewardTargetApp("com.example.runner"));
	}

	@Test
	public void versionOneDatabaseWithARowItCannotCopyStillOpens() throws Exception {
		// An old version 1 REWARD table whose only row has a NULL package. Opening through the SDK
		// must upgrade past that row and still store the new join.
		SQLiteDatabase old = app.openOrCreateDatabase("atom.db", 0, null);
		old.execSQL("CREATE TABLE REWARD(_id INTEGER PRIMARY KEY, pkgName TEXT, installed_time INTEGER, state INTEGER)");
		old.execSQL("INSERT INTO REWARD(pkgName, installed_time, state) VALUES (NULL, 1, 0)");
		old.setVersion(1);
		old.close();
		server.addAd("com.example.puzzle", 0, "gold", 50, "Puzzle");
		service().onStartCommand(join(webOf(offerwall())), 0, 1);
		assertTrue(database().isRewardTargetApp("com.example.puzzle"));
	}

	@Test
	public void senderRestartedOnNewDataSendsOnlyTheNewList() {
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		final RewardSender sender = new RewardSender();
		// The first report swaps in new data and restarts the sender. R2 from the old list is
		// therefore never sent, and R3 is.
		sender.setCallback(app -> {
			sent.add(app.getRewardId());
			if (sent.size() == 1) { // the data changed while the first report was out
				sender.setData(Arrays.asList(rewardApp("R3")));
				sender.stopAndRestart();
			}
		});
		sender.setData(Arrays.asList(rewardApp("R1"), rewardApp("R2")));
		sender.stopAndRestart();
		waitFor(() -> sent.contains("R3"));
		assertEquals(Arrays.asList("R1", "R3"), sent);
	}

	@Test
	public void repeatedSequenceIsNotPaidAgainAHigherOneIs() {
		server.addReward(userKey, "R1", "gold", 10, 1, "A");
		poll();
		waitFor(() -> server.acks.size() == 1);
		// R1 with the same sequence 1 is neither paid nor acknowledged again. Only R2 is, so acks
		// grows to 2 and points gains 20.
		server.addReward(userKey, "R1", "gold", 10, 1, "A");
		server.addReward(userKey, "R2", "gold", 20, 1, "B");
		poll();
		waitFor(() -> server.acks.size() == 2);
		// A higher sequence 2 for R1 is paid (40) and acknowledged, giving acks R1, R2, R1 and
		// points 10, 20, 40.
		server.addReward(userKey, "R1", "gold", 40, 2, "A");
		poll();
		waitFor(() -> server.acks.size() == 3);
		assertEquals(Arrays.asList("R1", "R2", "R1"), server.acks);
		assertEquals(Arrays.asList(10, 20, 40), points);
	}

	@Test
	public void adJoinWithoutRidIsRefused() throws Exception {
		WebView web = webOf(offerwall());
		// An adView link without rid: no join may be recorded for its package.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://rewards.sample-host.example/ad/adView.rap?package_name=com.example.x&ad_join_type=0");
		drive();
		assertFalse(database().isRewardTargetApp("com.example.x"));
	}

	@Test
	public void emptyUserIdOpensNothing() {
		// An empty user id starts nothing from the Unity path. Atom's direct calls with null
		// arguments throw NullPointerException.
		AtomUnity.getInstance().startAtom("", 0, 0, false, "Scene", "OnAtom", game);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertThrows(NullPointerException.class, () -> Atom.startAtom(game, "", null, null, false));
		assertThrows(NullPointerException.class, () -> Atom.startShop(game, null, false));
	}

	@Test
	public void serverExchangeRestsOnFormParsingAndACipherThatSurvivesAFormBody() throws Exception {
		// A value may itself contain = (as in ab==) or be empty. A null query gives an empty map.
		Map<String, String> form = HttpUtils.deserializeFormParam("response_code=200&data=ab==&join_yn=");
		assertEquals("200", form.get("response_code"));
		assertEquals("ab==", form.get("data"));
		assertEquals("", form.get("join_yn"));
		assertTrue(HttpUtils.deserializeFormParam(null).isEmpty());

		String text = "user_key=a b+c&name=한글";
		// The cipher text uses only URL-safe characters, so it survives a form body without
		// escaping. Spaces, plus signs and non-ASCII text round-trip, and a null key throws.
		String data = AES256Cipher.encode(text, RAP_KEY);
		assertTrue(data, data.matches("[A-Za-z0-9_-]+"));
		assertEquals(text, AES256Cipher.decode(HttpUtils.deserializeFormParam("aid=1&data=" + data).get("data"), RAP_KEY));
		assertThrows(NullPointerException.class, () -> AES256Cipher.encode(text, null));

		// HttpPost form-encodes the value, so the echoed page shows a b&c=d as one uid.
		assertTrue(new HttpPost().execute("http://shop.sample-host.example/", new BasicNameValuePair("uid", "a b&c=d"))
				.contains("uid a b&c=d<"));
	}

	// --- the game's and the host's part ---

	private AtomAd offerwall() {
		// Opens the offerwall from the Unity path and builds the AtomAd activity from the intent
		// that call started.
		AtomUnity.getInstance().startAtom("u1", 0, 0, false, "Scene", "OnAtom", game);
		return Robolectric.buildActivity(AtomAd.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static RewardAppInfo rewardApp(String rid) {
		RewardAppInfo info = new RewardAppInfo();
		info.setRewardId(rid);
		// The package name follows the rid: R3 gives com.example.R3.
		info.setPackageName("com.example." + rid);
		return info;
	}

	private static WebView webOf(android.app.Activity activity) {
		// Each SDK page puts its WebView as the first child of the content view.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Loads the page the WebView shows and taps its first ad; returns what that started. */
	private Intent join(WebView web) throws Exception {
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		Matcher link = Pattern.compile("href=\"([^\"]*adView[^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		// The client must return false for the adView link and start the join service, whose
		// intent join returns.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		return shadowOf(app).getNextStartedService();
	}

	private static String fetch(String url) throws Exception {
		// A plain URL fetch also goes through the proxy properties, so sample hosts resolve to the
		// reward server.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	private void install(String packageName) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		// the system's broadcast to the receivers the manifest names (Robolectric drops their data schemes)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		// Each receiver is built by class name and called directly with the intent; drive then
		// runs any service it started.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, added);
		}
		drive();
	}

	private void poll() {
		Atom.resume(game);
		drive();
	}

	private AtomService service() {
		if (service == null) {
			service = Robolectric.buildService(AtomService.class).create().get();
		}
		return service;
	}

	private AtomDatabase database() {
		return AtomDatabase.getInstance(null);
	}

	/** Hands every service start to AtomService, as the system would. */
	private void drive() {
		// Handles at most 10 starts, so a service that keeps restarting cannot loop forever. Start
		// ids count from 1.
		for (int i = 0; i < 10; i++) {
			Intent next = shadowOf(app).getNextStartedService();
			if (next == null) {
				return;
			}
			service().onStartCommand(next, 0, i + 1);
		}
	}

	/** Runs the main looper until the condition holds, at most 20 s. */
	private static void waitFor(BooleanSupplier condition) {
		// 1000 rounds with a 20 ms sleep give the 20 s limit. The final assert fails the test if
		// the condition never held, and one more idle lets posted follow-ups run.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
		ShadowLooper.idleMainLooper();
	}
}
