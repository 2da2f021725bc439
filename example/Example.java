/*
 * Runs as a JUnit test under Robolectric and plays one game session against the SDK and plug-ins,
 * printing each call and what it returned as "call -> value". play builds one
 * UnityPlayerNativeActivity and hands it to four steps in a fixed order: local notifications,
 * sign-in, reward ads, then the platform SDK. Each step makes the game's calls and then acts as
 * Android and the user through Robolectric shadows: it fires alarms, builds the activities and
 * services the SDK started from their recorded intents, delivers broadcasts and taps dialog views.
 * Server addresses reach the SDK through JVM system properties, and each step clears them again
 * before the next one runs. Background work finishes while settle or waitFor pump the main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPTermsViewStyle;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.login.HSPLoginUtil;
import com.ixrorio.hsp.util.GoogleAd;
import com.ixrorio.hsp.util.StringUtil;
import com.jalbevel.atom.Atom;
import com.jalbevel.atom.AtomAd;
import com.jalbevel.atom.AtomService;
import com.jalbevel.atom.AtomUnity;
import com.jalbevel.atom.MyPointSubject;
import com.jalbevel.atom.ShopMob;
import com.milevo.notification.NotificationServices;
import com.nhncorp.notiplugin.NotiPlugin;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.IxrorioIDConfiguration;
import com.pridalio.android.hangameid.IxrorioIDConstants;
import com.pridalio.android.hangameid.LocaleType;
import com.pridalio.android.hangameid.ServerType;
import com.pridalio.android.hangameid.auth.LoginActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.platform.PlatformServer;
import standin.reward.RewardServer;
import standin.signin.SignInServer;

/**
 * The game's part: under Robolectric (the Android host), it creates the Unity activity stand-in,
 * starts the stand-in servers and calls the plug-ins and SDK entry points as the game would,
 * printing what each call gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Runs the test class through JUnitCore instead of a build tool's runner, so the program can
	 * be started directly.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Example.class);
		for (Failure failure : result.getFailures()) {
			// Prints the stack trace of each failure; the exit status is 0 when every test passed
			// and 1 otherwise, so a script can check the run.
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Joins the call's label and its value with " -> "; string concatenation prints a null value
	 * as "null".
	 */
	static void show(String call, Object value) {
		System.out.println(call + " -> " + value);
	}

	@Test
	public void play() throws Exception {
		// setup() takes the activity through create, start and resume. Every step shares this one
		// activity, so any started activity it records stays queued until a later
		// getNextStartedActivity call takes it.
		UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		notifications(activity);
		signIn(activity);
		rewardAds(activity);
		platform(activity);
	}

	void notifications(UnityPlayerNativeActivity activity) {
		// Robolectric's package manager does not load the app icon: the host registers the project's own.
		Resources res = activity.getResources();
		// getIdentifier returns 0 when no drawable named app_icon exists, and getDrawable then
		// throws Resources.NotFoundException, so the project must ship that drawable.
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				res.getDrawable(res.getIdentifier("app_icon", "drawable", activity.getPackageName()), null));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		// Schedules the notification 60000 ms (one minute) from now; the printed alarm time shows
		// what the plug-in actually set with the AlarmManager.
		NotificationServices.ScheduleLocalNotification(System.currentTimeMillis() + 60000, "Your energy is full");
		show("NotificationServices.ScheduleLocalNotification: alarm at", alarms.peekNextScheduledAlarm().triggerAtTime);
		// fireAlarm sends the earliest alarm's PendingIntent; idling the main looper then runs the
		// receiver, which posts the notification.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// Looks up the notification posted with id 0.
		show("  fired: notification 0", text(shown.getNotification(0)));
		// Schedules one more alarm right before the cancel, so the printed count shows whether
		// CancelAllLocalNotifications removes alarms that are still pending.
		NotificationServices.ScheduleLocalNotification(System.currentTimeMillis() + 120000, "Come back");
		NotificationServices.CancelAllLocalNotifications();
		show("NotificationServices.CancelAllLocalNotifications: pending alarms", alarms.getScheduledAlarms().size());
		NotificationServices.ClearLocalNotifications();
		// size() counts the notifications still posted, which shows what ClearLocalNotifications
		// removed.
		show("NotificationServices.ClearLocalNotifications: shown", shown.size());

		NotiPlugin notiPlugin = new NotiPlugin(activity);
		// Makes two registrations with different delays, so the pending count shows whether each
		// one gets its own alarm. The fire below then takes the earlier alarm.
		notiPlugin.RegisterNotification("Bonus", "Daily bonus", "Your bonus is waiting", 30, "noti_icon");
		notiPlugin.RegisterNotification("Event", "Event", "The event starts soon", 3600, "noti_icon");
		show("NotiPlugin.RegisterNotification x2: pending alarms", alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// The plug-in's notification is expected under id 1, after the one shown above under id 0.
		show("  fired: notification 1", text(shown.getNotification(1)));
		notiPlugin.ClearNotifications();
		show("NotiPlugin.ClearNotifications: shown / pending", shown.size() + " / " + alarms.getScheduledAlarms().size());
	}

	static String text(Notification n) {
		// Returns the title and text extras joined by " / "; an extra that is missing prints as
		// "null".
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	void signIn(UnityPlayerNativeActivity activity) throws Exception {
		SignInServer signIn = new SignInServer();
		// start() returns the sign-in server's base URL; the SDK reads it from this property, so
		// it must be set before init. The property is cleared at the end of the step.
		System.setProperty(IxrorioIDConstants.PROPERTY_SERVER_URL, signIn.start());
		IxrorioID.init(activity, new IxrorioIDConfiguration.Builder().setServerType(ServerType.REAL).setLocaleType(LocaleType.KR).build());
		show("IxrorioID.init: server / locale / version", IxrorioID.getServerType() + " / " + IxrorioID.getLocaleType() + " / " + IxrorioID.getVersion());
		// openLoginView only starts LoginActivity for a result. The callback runs once the result
		// is relayed below, and it prints the user id on success or the error code otherwise.
		IxrorioID.openLoginView(activity, (token, e) ->
				show("  login callback", IxrorioID.isSuccess(e) ? token.getUserId() : "failed, code " + e.getCode()));
		// Robolectric records the started intent instead of launching it, so the login page is
		// built from that same intent and sees its extras.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		WebView web = (WebView) shadowOf(page).getContentView();
		// Robolectric's WebView loads nothing: play the user's browser submitting the login form.
		String redirect = SignInServer.submitLogin(shadowOf(web).getLastLoadedUrl(), "gamer", "secret");
		// Hands the redirect URL to the page's WebViewClient as if the WebView had navigated to
		// it; LoginActivity then handles the callback and sets its result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		// Passes the page's result code and intent back with the original request code, the way
		// Android would deliver them to the game activity.
		IxrorioID.onActivityResult(activity, started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		show("IxrorioID.hasAuthToken", IxrorioID.hasAuthToken());
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// report that the logout callback has run.
		final boolean[] done = {false};
		IxrorioID.logout(activity, e -> { show("  logout callback success", IxrorioID.isSuccess(e)); done[0] = true; });
		waitFor(() -> done[0]);
		show("IxrorioID.hasAuthToken after logout", IxrorioID.hasAuthToken());
		signIn.stop();
		System.clearProperty(IxrorioIDConstants.PROPERTY_SERVER_URL);
	}

	void rewardAds(UnityPlayerNativeActivity activity) throws Exception {
		Application app = activity.getApplication();
		RewardServer rewards = new RewardServer();
		// The keys added here must match the ones the game passes to initAtom ("aid-1") and
		// confirmAJC ("pb-1"). The ad registers the package that is installed later in this step.
		rewards.addKey("aid-1", "rap-key-1");
		rewards.addKey("pb-1", "pb-key-1");
		rewards.addAd("com.example.puzzle", 0, "gold", 50, "Puzzle");
		// The SDK's fixed hosts stay: the JVM's proxy settings lead them to the stand-in.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// These properties route only plain http URLs through the proxy, and start() returns the
		// port it listens on.
		System.setProperty("http.proxyPort", String.valueOf(rewards.start()));
		// Adds one com.google account and grants GET_ACCOUNTS, so an account lookup of that type
		// finds it.
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS);
		// The observer stays registered for the rest of the step and prints every point change.
		MyPointSubject.getInstance().setObservers(point -> show("  MyPointChangeObserver.onChanged", point));
		try {
			AtomUnity atom = AtomUnity.getInstance();
			atom.initAtom("Gold", "aid-1", "rap-key-1", 0, activity);
			show("Atom.getUserKey", Atom.getUserKey());
			// The quotes make an empty ad id visible as ''.
			show("Atom.getAdId", "'" + Atom.getAdId() + "'");

			atom.startAtom("user-1", 1, 2, true, "Scene", "OnAtomClosed", activity);
			// startAtom recorded the offerwall's intent; building AtomAd from it gives the
			// activity its extras.
			AtomAd offerwall = Robolectric.buildActivity(AtomAd.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			// Takes the content view's first child as the page's WebView.
			WebView web = (WebView) ((ViewGroup) offerwall.findViewById(android.R.id.content)).getChildAt(0);
			Matcher link = Pattern.compile("href=\"([^\"]*adView[^\"]*)\"").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
			link.find();
			show("AtomUnity.startAtom: the player joins", link.group(1));
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
			// Closing the offerwall should make the SDK call back into Unity; sentMessages shows
			// what was sent, for example to the "Scene" object and "OnAtomClosed" method passed to
			// startAtom.
			offerwall.onBackPressed();
			show("  closed: UnitySendMessage", UnityPlayer.sentMessages);

			// Android's part: run AtomService, install the ad's app, deliver PACKAGE_ADDED.
			AtomService service = Robolectric.buildService(AtomService.class).create().get();
			// Drains the services started so far, before the install, so they don't mix with the
			// ones PACKAGE_ADDED triggers.
			runServices(app, service);
			PackageInfo info = new PackageInfo();
			info.packageName = "com.example.puzzle";
			shadowOf(app.getPackageManager()).installPackage(info);
			Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle"));
			// Finds every manifest receiver for PACKAGE_ADDED with this package: data and calls
			// each one directly. Each receiver is built by class name, so it must have a public
			// no-argument constructor.
			for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, added);
			}
			// Runs the services the receivers started; only then can the completion for "R1" reach
			// the reward server.
			runServices(app, service);
			waitFor(() -> rewards.completions.contains("R1"));
			show("  installed: reward server completions", rewards.completions);

			Atom.resume(activity);
			// Atom.resume queues its own service starts, which need another drain before the
			// acknowledgment arrives.
			runServices(app, service);
			waitFor(() -> rewards.acks.contains("R1"));
			show("Atom.resume: reward server acks", rewards.acks);

			Atom.startShop(activity, "user-1", false);
			ShopMob shop = Robolectric.buildActivity(ShopMob.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			// Prints the URL the shop's WebView was told to load.
			show("Atom.startShop: page", shadowOf((WebView) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

			atom.confirmAJC(activity, "pb-1", "pb-key-1");
			// Waits for any confirmation at all, since the exact entry isn't known in advance.
			waitFor(() -> !rewards.confirmations.isEmpty());
			show("AtomUnity.confirmAJC: reward server confirmations", rewards.confirmations);
		} finally {
			// Runs even when a step throws, so the later steps make direct connections and the
			// server's port is freed.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			rewards.stop();
		}
	}

	/** Hands the services the SDK started to AtomService, as Android would. */
	static void runServices(Application app, AtomService service) {
		// Takes the next recorded service intent on every pass, so starts made inside
		// onStartCommand are drained too. Each intent is delivered with flags 0 and startId 1.
		for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
			service.onStartCommand(next, 0, 1);
		}
	}

	void platform(UnityPlayerNativeActivity activity) throws Exception {
		// The finally below stops the platform server even when a call in between fails.
		PlatformServer server = com.ixrorio.hsp.HSPTestSupport.startPlatform();
		try {
			com.ixrorio.hsp.HSPTestSupport.startSdk(activity, server);
			show("HSPCore.createInstance: state", HSPCore.getInstance().getState());
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", "player-b");
			show("StringUtil.getToastLoginUrl", StringUtil.getToastLoginUrl("toast", params));
			// Logs in B first only to record its member number, then logs in A, so the messages
			// below go from A to B on the same device.
			com.ixrorio.hsp.HSPTestSupport.login("player-b");
			final long friend = HSPCore.getInstance().getMemberNo();
			com.ixrorio.hsp.HSPTestSupport.login("player-a");
			show("HSPLoginUtil.loginByOAuthWithTokenUrl: member / state", HSPCore.getInstance().getMemberNo() + " / " + HSPCore.getInstance().getState());

			// this device's listeners: the pushes for B reach it
			HSPMessage.addMessageReceiveListener(m -> show("  message received", m));
			HSPMessage.addPacketReceiveListener((gameNo, type, sender, data) -> show("  packet received", type + " from " + sender));
			HSPMessage.addPushNotificationReceiveListener(data -> show("  push received", data));
			HSPMessage.sendTextMessage(friend, "hello", (m, r) -> show("HSPMessage.sendTextMessage", r));
			// A 40x30 bitmap filled with blue; downloadImage later prints the size that came back,
			// which can be compared with "40x30".
			Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.BLUE);
			HSPMessage.sendImageMessage(friend, photo, (m, r) -> show("HSPMessage.sendImageMessage", r));
			HSPMessage.sendPacket(friend, 7, new byte[] {1, 2, 3}, r -> show("HSPMessage.sendPacket", r));
			HSPMessage.sendPushNotification(friend, "come back", Collections.singletonMap("stage", "7"), r -> show("HSPMessage.sendPushNotification", r));
			// The sends run in the background, and settle lets their callbacks and the pushes for
			// B arrive before the notification is read.
			settle();
			// the player taps the push's notification: the game opens from it
			Notification pushed = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			// getSavedIntent gives the intent wrapped in the notification's contentIntent, which
			// is what Android would deliver when the player taps it.
			Intent opened = shadowOf(pushed.contentIntent).getSavedIntent();
			show("  push notification " + text(pushed) + " tapped: HSPUtil.isLaunchFromPush / getBundleLaunchedFromPush",
					HSPUtil.isLaunchFromPush(opened) + " / " + HSPUtil.getBundleLaunchedFromPush(opened));

			// Switches to B, the receiver of the messages, before the counts and lists are
			// queried.
			com.ixrorio.hsp.HSPTestSupport.login("player-b");
			settle();
			HSPMessage.queryNewMessageCount((n, r) -> show("HSPMessage.queryNewMessageCount", n));
			HSPMessage.loadMessagesFromMessageNo(0, 10, (list, r) -> {
				show("HSPMessage.loadMessagesFromMessageNo", list);
				// Downloads the image of the page's second message, inside the list callback, so
				// it runs only after the list has loaded.
				list.get(1).downloadImage((bitmap, imageResult) -> show("HSPMessage.downloadImage", bitmap.getWidth() + "x" + bitmap.getHeight()));
			});
			HSPMessage.queryNewNoticeCount((n, r) -> show("HSPMessage.queryNewNoticeCount", n + " " + r));
			settle();

			Locale.setDefault(Locale.KOREA); // the terms screens show for Korean players only
			// The agreement view is shown as a dialog. screen() waits for it and returns its root,
			// and the views are then found by their tags.
			HSPUtil.showAdPushAgreementView(activity, agreed -> show("HSPUtil.showAdPushAgreementView", agreed));
			View push = screen();
			push.findViewWithTag("checkBox_push_ad").performClick();
			push.findViewWithTag("button_agree").performClick();
			settle();
			HSPMessage.getAdPushAgreement((ad, night, r) -> show("HSPMessage.getAdPushAgreement", ad + "/" + night));
			HSPUtil.getTermsOfService((list, result) -> show("HSPUtil.getTermsOfService", list + " " + result));
			HSPUtil.checkToastUserAuthValid((result, date, target) -> show("HSPUtil.checkToastUserAuthValid", result + " " + target));
			settle();
			show("HSPUtil.ixrorioUserAuthValidUrl", HSPUtil.ixrorioUserAuthValidUrl());
			// Builds a LOGINSERVICE result with code 73731 and a JSON error body as its detail,
			// and prints what convertLoginResultError makes of it.
			show("HSPUtil.convertLoginResultError", HSPUtil.convertLoginResultError(HSPResult.getResult("LOGINSERVICE", 73731,
					"{\"errors\":[{\"code\":88,\"message\":\"too many token requests\"}]}")));

			// The device as a phone has it.
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3a61c2b7d04e15");
			TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
			shadowOf(tm).setSimOperator("45005");
			shadowOf(tm).setSimOperatorName("SKTelecom");
			shadowOf(tm).setSimCountryIso("kr");
			shadowOf(tm).setLine1Number("010-1234-5678");
			// Grants READ_PHONE_STATE only after the SIM values are set and before the HSPUtil
			// calls below read them.
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			show("HSPUtil.getHSPVersion", HSPUtil.getHSPVersion());
			show("HSPUtil.getUniqueDeviceID", HSPUtil.getUniqueDeviceID());
			show("HSPUtil.getCarrierCode/Name", HSPUtil.getCarrierCode() + " / " + HSPUtil.getCarrierName());
			HSPUtil.getMyPhoneNumber((number, result) -> show("HSPUtil.getMyPhoneNumber", number));
			// Both phone-number calls run in the background; settle lets them finish before the
			// lookup by member number.
			HSPUtil.registerMyPhoneNumber(result -> show("HSPUtil.registerMyPhoneNumber", result));
			settle();
			HSPUtil.getRegisteredPhoneNumberByMemberNo(HSPCore.getInstance().getMemberNo(),
					(number, result) -> show("HSPUtil.getRegisteredPhoneNumberByMemberNo", number));
			GoogleAd.getAdId((result, data) -> show("GoogleAd.getAdId", result));
			settle();

			// A page of the SDK asks for the SMS auth code; the service's SMS arrives.
			HSPUtil.showDevicePossessionWebView(result -> show("HSPUtil.showDevicePossessionWebView", result));
			// Finds the WebView inside the dialog that showDevicePossessionWebView opened.
			WebView page = com.ixrorio.hsp.HSPTestSupport.webView(screen());
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hsp://getPaycoSmsAuthInfo?callback=onSmsAuth");
			// The SMS_RECEIVED broadcast carries a "pdus" extra with one PDU built from the sender
			// and the body.
			activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
					new Object[] {com.ixrorio.hsp.HSPTestSupport.smsPdu("15990000", "PAYCO code [123456]")}));
			settle();
			// The page's last loaded URL shows what the SDK handed back to the page after the SMS
			// arrived.
			show("  SMS auth code: the page loads", shadowOf(page).getLastLoadedUrl());

			// A new account logs in: it agrees on the terms page first.
			server.requireTerms("player-c");
			params.put("accessToken", "player-c");
			HSPLoginUtil.loginByOAuthWithTokenUrl(StringUtil.getToastLoginUrl("toast", params), HSPLoginUtil.LoginType.LOGIN);
			com.ixrorio.hsp.HSPTestSupport.tapOnTermsPage(activity, server, "Agree");
			// Waits up to 20 s for the member id to change, which happens only after the terms
			// have been agreed and the login has completed.
			waitFor(() -> "player-c".equals(HSPCore.getInstance().getMemberID()));
			show("HSPLoginUtil.loginByOAuthWithTokenUrl (new account, terms agreed): member / state",
					HSPCore.getInstance().getMemberID() + " / " + HSPCore.getInstance().getState());
		} finally {
			server.stop();
		}
	}

	static String fetch(String url) throws Exception {
		// Reads the whole response and decodes it as UTF-8; an http URL fetched during rewardAds
		// goes through the proxy properties set there.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** The screen the SDK shows on top. */
	static View screen() throws InterruptedException {
		// Settles first, so a dialog the SDK posted to the main looper is already shown when the
		// latest dialog is read.
		settle();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Lets the SDK's background work and UI posts run for half a second. */
	static void settle() throws InterruptedException {
		// 50 rounds of idling the main looper with a 10 ms sleep each, about half a second plus
		// the time the work itself takes.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the condition holds, at most 20 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 20 ms, about 20 s. On timeout it returns without failing, so the
		// caller's next show prints whatever state has been reached.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One last idle runs the posts queued by the work that made the condition true.
		ShadowLooper.idleMainLooper();
	}
}
