/*
 * Checks HSPUtil's device, image, contact, phone, dialog, toast, SMS and cookie helpers in a
 * Robolectric sandbox against a local PlatformServer. Before each test, setUp starts the server,
 * builds a UnityPlayerNativeActivity and starts the SDK against both. After each test, tearDown
 * disconnects ServerPushService, stops the server and restores the default locale. Callbacks
 * append to the shared got list, and the assertions read that list by index. Asynchronous calls
 * are awaited with HSPTestSupport.waitFor first, so the order of appends is what each assertion
 * checks.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.GoogleAd;
import com.ixrorio.hsp.util.contact.AddressBookPersonalInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HSPUtilToolsTest {

	private PlatformServer server;
	private Activity activity;
	/**
	 * Captured when the instance is built so tearDown can restore it after deviceValues switches
	 * the default to KOREA and then US.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * Synchronized because callbacks may append from other threads while the test thread polls it.
	 * JUnit builds a fresh instance per test, so it starts empty each time.
	 */
	private final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());

	@Before
	public void setUp() throws Exception {
		server = HSPTestSupport.startPlatform();
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		HSPTestSupport.startSdk(activity, server);
	}

	@After
	public void tearDown() {
		ServerPushService.disconnect();
		server.stop();
		Locale.setDefault(locale);
	}

	/**
	 * Grants through the application's shadow, so the SDK's permission checks pass for exactly
	 * these names.
	 */
	private void grant(String... permissions) {
		shadowOf(activity.getApplication()).grantPermissions(permissions);
	}

	/**
	 * Encodes a blank bitmap as PNG. Only its size matters: png(4, 3) must decode back to width 4
	 * and height 3.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void deviceValues() {
		// Seeds each value the getters below must read back: the secure ANDROID_ID, the SIM
		// operator code and name, and the locale's country.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3a61c2b7d04e15");
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimOperator("45005");
		shadowOf(tm).setSimOperatorName("SKTelecom");
		// With KR the ad-push agreement check is true. Switching to US at the end makes it false,
		// so the check follows the current default locale.
		Locale.setDefault(Locale.KOREA);

		assertEquals(HSPVersion.getHSPVersion(), HSPUtil.getHSPVersion());
		assertNotNull(HSPUtil.getHSPVersion());
		assertEquals("9f3a61c2b7d04e15", HSPUtil.getUniqueDeviceID());
		assertEquals("KR", HSPUtil.getCountryCode());
		assertEquals("45005", HSPUtil.getCarrierCode());
		assertEquals("SKTelecom", HSPUtil.getCarrierName());
		assertTrue(HSPUtil.isCountryThatNeedsAdPushAgreement());
		Locale.setDefault(Locale.US);
		assertFalse(HSPUtil.isCountryThatNeedsAdPushAgreement());
	}

	@Test
	public void downloadImage() {
		final byte[] image = png(4, 3);
		// Serves the PNG with an exact Content-Length. The bitmap arrives in a callback, hence the
		// waitFor.
		server.handle(null, "/tools/pic.png", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		HSPUtil.downloadImage(server.baseUrl() + "/tools/pic.png", (bitmap, result) -> got.add(bitmap));
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		assertEquals(4, ((Bitmap) got.get(0)).getWidth());
		assertEquals(3, ((Bitmap) got.get(0)).getHeight());
	}

	@Test
	public void selectedImageFromGallery() {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver hands this stream back for the picked uri, so the SDK decodes a 5
		// by 2 image from it.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(5, 2)));
		HSPUtil.getSelectedImageFromGallery((bitmap, result) -> got.add(result.isSuccess() ? bitmap : result));
		// Lets the SDK's GET_CONTENT request run on the main looper before the test looks for it.
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returns RESULT_OK with the picked uri through the activity, as the gallery would.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		assertEquals(5, ((Bitmap) got.get(0)).getWidth());

		// Cancelling the gallery reports PHOTOSERVICE 1 without an image.
		HSPUtil.getSelectedImageFromGallery((bitmap, result) -> got.add(result));
		ShadowLooper.idleMainLooper();
		pick = shadowOf(activity).getNextStartedActivityForResult();
		// A cancel carries no data intent. got.get(1) must then be the HSPResult rather than a
		// bitmap.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		HSPTestSupport.waitFor(() -> got.size() == 2);
		assertEquals(1, ((HSPResult) got.get(1)).getCode());
	}

	/**
	 * Shows pending dialogs and checks that the newest one's message is the resource string for
	 * expectedMessage. It then clicks the given button and idles again, so the click's effect (a
	 * follow-up dialog or the callback) has happened before returning.
	 */
	private DialogInterface latestDialogClick(int button, String expectedMessage) {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(ResourceUtil.getString(expectedMessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void ageRequirement() {
		// Positive on the first dialog leads to a second, permit dialog. Positive there reports
		// HSP_KID_PERMITTED_BY_PARENTS.
		HSPUtil.alertViewWithAgeRequirement(activity, got::add);
		latestDialogClick(AlertDialog.BUTTON_POSITIVE, "hsp.auth.check.adult");
		latestDialogClick(AlertDialog.BUTTON_POSITIVE, "hsp.auth.check.adult.permit");
		// Negative on the first dialog reports HSP_ADULT without any second dialog.
		HSPUtil.alertViewWithAgeRequirement(activity, got::add);
		latestDialogClick(AlertDialog.BUTTON_NEGATIVE, "hsp.auth.check.adult");
		// The stored adult answer skips the dialog.
		HSPUtil.alertViewWithAgeRequirement(activity, got::add);
		// got holds one value per round in call order. The list therefore checks the outcomes and
		// that the third call reported at once without a dialog.
		assertEquals(List.of(HSPUtil.HSPAgeRequirement.HSP_KID_PERMITTED_BY_PARENTS,
				HSPUtil.HSPAgeRequirement.HSP_ADULT,
				HSPUtil.HSPAgeRequirement.HSP_ALREADY_AUTHENTICATED_AS_ADULT), got);
	}

	/** A contacts provider as a phone has one: contacts and their phone rows. */
	public static class FakeContacts extends ContentProvider {
		/**
		 * Filled in onCreate; the test also writes seed rows into it directly.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider instance starts empty.
			db = SQLiteDatabase.create(null);
			// The column names are the ContactsContract constants, so queries written against
			// those constants find these columns.
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
			db.execSQL("CREATE TABLE data (contact_id INTEGER, data1 TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert(uri.getPathSegments().get(0), null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Delete and update change nothing and report zero rows; the tests only read through this
		 * provider.
		 */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addressBook() {
		// Registers the provider under the contacts authority, so contact queries made through the
		// resolver reach this database.
		FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		// Each row is id, name, phone number, with ids 1 to 3.
		String[][] rows = { {"1", "Ann", "010-1111-2222"}, {"2", "Bo", "010-3333-4444"}, {"3", "Cy", "010-5555-6666"} };
		for (String[] row : rows) {
			contacts.db.execSQL("INSERT INTO contacts VALUES (?, ?)", new Object[] {row[0], row[1]});
			contacts.db.execSQL("INSERT INTO data VALUES (?, ?)", new Object[] {row[0], row[2]});
		}
		grant(Manifest.permission.READ_CONTACTS);
		// got is read right after these calls without waitFor, so all three must deliver their
		// callbacks before returning.
		HSPUtil.getAddressBookInfosCount((count, result) -> got.add(count));
		// A start of 1 and size 5 over three contacts yields the entries at indexes 1 and 2: Bo
		// (key 2), then Cy. The start is zero-based, and the size caps the page rather than
		// padding it.
		HSPUtil.getAddressBookInfos(1, 5, (list, result) -> got.add(list));
		// Starting at 3, past the last index 2, yields an empty list rather than an error.
		HSPUtil.getAddressBookInfos(3, 5, (list, result) -> got.add(list));
		assertEquals(3, got.get(0));
		@SuppressWarnings("unchecked")
		List<AddressBookPersonalInfo> page = (List<AddressBookPersonalInfo>) got.get(1);
		assertEquals(2, page.size());
		assertEquals("2", page.get(0).getUniqueKey());
		assertEquals("Bo", page.get(0).getName());
		assertEquals(List.of("010-5555-6666"), page.get(1).getPhoneNumbers());
		assertEquals(List.of(), got.get(2));
	}

	@Test
	public void permissionErrors() {
		// With both permissions denied, each of the four calls must report 16401 synchronously,
		// since got is read without waiting.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE);
		HSPUtil.getAddressBookInfosCount((count, result) -> got.add(result.getCode()));
		HSPUtil.getAddressBookInfos(0, 10, (list, result) -> got.add(result.getCode()));
		HSPUtil.getMyPhoneNumber((number, result) -> got.add(result.getCode()));
		HSPUtil.registerMyPhoneNumber(result -> got.add(result.getCode()));
		assertEquals(List.of(16401, 16401, 16401, 16401), got);
	}

	@Test
	public void phoneNumbers() {
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		// The line-1 number is in national form. With SIM country kr, 010-1234-5678 must become
		// +821012345678: the dashes and the leading 0 are dropped and +82 is prefixed.
		shadowOf(tm).setLine1Number("010-1234-5678");
		shadowOf(tm).setSimCountryIso("kr");
		grant(Manifest.permission.READ_PHONE_STATE);
		HSPUtil.getMyPhoneNumber((number, result) -> got.add(number));
		assertEquals("+821012345678", got.get(0));

		// Registering needs a logged-in member, whose number keys the server's phoneNumbers map.
		HSPTestSupport.login("tools-user");
		long memberNo = HSPCore.getInstance().getMemberNo();
		HSPUtil.registerMyPhoneNumber(result -> got.add(result));
		HSPTestSupport.waitFor(() -> got.size() == 2);
		// The message is the result's toString, so a failure shows what the SDK reported.
		assertTrue(got.get(1).toString(), ((HSPResult) got.get(1)).isSuccess());
		assertEquals("+821012345678", server.phoneNumbers.get(memberNo));

		HSPUtil.getRegisteredPhoneNumberByMemberNo(memberNo, (number, result) -> got.add(number));
		HSPTestSupport.waitFor(() -> got.size() == 3);
		assertEquals("+821012345678", got.get(2));
		// A member number 1000 above the logged-in one has nothing registered and must fail with
		// 131122.
		HSPUtil.getRegisteredPhoneNumberByMemberNo(memberNo + 1000, (number, result) -> got.add(result));
		HSPTestSupport.waitFor(() -> got.size() == 4);
		assertEquals(131122, ((HSPResult) got.get(3)).getCode());
	}

	@Test
	public void toastSmsAndCookies() {
		// The toast appears via the main looper, hence the idle before reading it.
		HSPUtil.showToastMessage(activity, "saved", Toast.LENGTH_SHORT);
		ShadowLooper.idleMainLooper();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());

		// The SMS screen is started on this activity as ACTION_SENDTO with an sms: uri and the
		// text in the sms_body extra.
		HSPUtil.sendSMSToPhoneNumber("01012345678", "join me");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:01012345678", sms.getDataString());
		assertEquals("join me", sms.getStringExtra("sms_body"));

		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("http://game.test", "sid=abc");
		cookies.setCookie("http://game.test", "lang=ko");
		// Clearing must leave every cookie with an empty value, which the loop checks by the
		// trailing = (sid=abc becomes sid=).
		HSPUtil.clearCookiesForDomain("http://game.test");
		for (String cookie : cookies.getCookie("http://game.test").split(";")) {
			assertTrue(cookie, cookie.trim().endsWith("="));
		}
	}

	@Test
	public void googleAdIdFailsWithoutPlayServices() {
		// Play services are absent from this sandbox, so the lookup must fail with 589828,
		// reported asynchronously.
		GoogleAd.getAdId((result, data) -> got.add(result));
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		assertEquals(589828, ((HSPResult) got.get(0)).getCode());
	}
}
