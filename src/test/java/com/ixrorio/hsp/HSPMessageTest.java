/*
 * Robolectric tests that drive the messaging SDK end to end against local HTTP platform servers
 * started for each test: text, image and packet messages, push notifications, notice counts, the
 * ad-push agreement and the wire encoding. setUp() starts the servers, builds the game activity
 * and waits for the SDK to load its launching info. tearDown() unregisters the shared listeners,
 * drops the server-push connection, stops the servers and restores the default Locale that some
 * tests change. SDK callbacks append to the synchronized list got, which a test drains in arrival
 * order with next() or polls with waitFor(). Two members log in in turn on one device to act as
 * sender and receiver.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import standin.platform.MashupServer;
import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HSPMessageTest {

	/**
	 * All platform services answer on this server's baseUrl(); the inbox check expects image
	 * message contents to point there too.
	 */
	private PlatformServer server;
	private Activity activity;
	/**
	 * Every callback result lands here in arrival order; it is synchronized because SDK callbacks
	 * may run on other threads while the test polls it.
	 */
	private final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
	/**
	 * Captured at construction so tearDown() can undo the Locale.setDefault calls made by the
	 * notice and ad-push tests.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * The listeners are kept as fields so tearDown() can remove the same instances that a test
	 * added.
	 */
	private final HSPMessage.HSPReceiveMessageListener messageListener = got::add;
	/**
	 * The four packet arguments are boxed into one Object[], so a single got entry holds gameNo,
	 * type, sender and data for the index checks.
	 */
	private final HSPMessage.HSPReceivePacketListener packetListener =
			(gameNo, type, sender, data) -> got.add(new Object[] {gameNo, type, sender, data});
	private final HSPMessage.HSPReceivePushNotificationListener pushListener = got::add;

	@Before
	public void setUp() throws Exception {
		// The servers must be up before startSdk() points the SDK's launching URL at baseUrl() +
		// /launching.
		server = HSPTestSupport.startPlatform();
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		HSPTestSupport.startSdk(activity, server);
	}

	@After
	public void tearDown() {
		HSPMessage.removeMessageReceiveListener(messageListener);
		HSPMessage.removePacketReceiveListener(packetListener);
		HSPMessage.removePushNotificationReceiveListener(pushListener);
		// Drops the server-push connection so deliveries meant for this test cannot reach the next
		// one.
		ServerPushService.disconnect();
		server.stop();
		Locale.setDefault(locale);
	}

	/** Logs in as account, waits until the device is registered for push, returns the member no. */
	private static long login(String account) {
		// Clearing CHECK_REGISTER first means the wait below only passes once this login has set
		// the flag again, not on a value left by the previous member.
		PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext()).edit().remove(HSPMessage.CHECK_REGISTER).commit();
		HSPTestSupport.login(account);
		HSPTestSupport.waitFor(() -> PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.CHECK_REGISTER));
		return HSPCore.getInstance().getMemberNo();
	}

	/**
	 * Waits (up to 10 s through waitFor) until something has arrived, then pops the oldest entry,
	 * so the assertions consume results in the order the callbacks fired.
	 */
	private Object next() {
		HSPTestSupport.waitFor(() -> !got.isEmpty());
		return got.remove(0);
	}

	private static Bitmap image() {
		// A 40 x 30 solid blue bitmap: the download test checks the width of 40 and a blue pixel
		// to show that the image came back unchanged.
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		return image;
	}

	/**
	 * Rethrows checked exceptions as AssertionError, so the call can be used inside a
	 * BooleanSupplier passed to waitFor.
	 */
	private String http(String method, String path, String body) {
		try {
			return httpOrThrow(method, path, body);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String httpOrThrow(String method, String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		conn.setRequestMethod(method);
		// A body turns on output and is written as UTF-8 before the response is read; a null body
		// sends none.
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// has no token and gives "".
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}

	@Test
	public void messagesAndPacketReachReceiverThroughServerPushAndInbox() throws Exception {
		// B logs in first only to get B's member number and push registration; A then sends, and B
		// logs in again later to receive.
		long b = login("member-b");
		long a = login("member-a");
		// This one-shot listener is registered ahead of messageListener and removes itself during
		// dispatch; the later next() calls show that messageListener still gets every message.
		HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
			@Override
			public void onMessageReceive(HSPMessage message) {
				HSPMessage.removeMessageReceiveListener(this); // one-shot; the next listener still hears
			}
		});
		HSPMessage.addMessageReceiveListener(messageListener);
		HSPMessage.addPacketReceiveListener(packetListener);
		// Each send's callback puts its result or message into got, and next() waits for it before
		// the next send, which keeps the three sends in order.
		HSPMessage.sendTextMessage(b, "hello B", (message, result) -> got.add(result));
		assertTrue(((HSPResult) next()).isSuccess());
		HSPMessage.sendImageMessage(b, image(), (message, result) -> got.add(message));
		assertEquals(HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE, ((HSPMessage) next()).getContentType());
		HSPMessage.sendPacket(b, 7, new byte[] {1, 2, 3}, result -> got.add(result));
		assertTrue(((HSPResult) next()).isSuccess());
		// Polls GET /bip until its body mentions memo_reg_bloc, and only then switches to B.
		HSPTestSupport.waitFor(() -> http("GET", "/bip", null).contains("memo_reg_bloc"));

		// Once B is logged in, the queued items reach the listeners in send order: the text, then
		// the image, then the packet as an Object[].
		login("member-b");
		HSPMessage text = (HSPMessage) next();
		assertEquals("hello B", text.getContent());
		assertEquals(a, text.getSenderMemberNo());
		assertEquals(HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE, ((HSPMessage) next()).getContentType());
		Object[] packet = (Object[]) next();
		// packet[0] must be this game's number and packet[1] the type 7 given at send; packet[3]
		// must hold the same bytes.
		assertEquals(HSPCore.getInstance().getGameNo(), packet[0]);
		assertEquals(7, packet[1]);
		assertEquals(a, packet[2]);
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) packet[3]);

		// Only the text and the image count as new messages, giving 2; the packet is not counted.
		HSPMessage.queryNewMessageCount((count, result) -> got.add(count));
		assertEquals(2, next());
		// Loading from message number 0 with a limit of 10 returns both messages oldest first, as
		// the rising message numbers show.
		HSPMessage.loadMessagesFromMessageNo(0, 10, (messages, result) -> got.addAll(messages));
		HSPTestSupport.waitFor(() -> got.size() == 2);
		HSPMessage first = (HSPMessage) got.get(0);
		HSPMessage second = (HSPMessage) got.get(1);
		assertEquals("hello B", first.getContent());
		assertEquals(HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT, first.getContentType());
		assertEquals(HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE, second.getContentType());
		assertTrue(first.getMessageNo() < second.getMessageNo());
		assertEquals(a, second.getSenderMemberNo());
		assertEquals(b, second.getReceiverMemberNo());
		// An image message's content is a URL on the test server, not the image bytes.
		assertTrue(second.getContent().startsWith(server.baseUrl()));

		got.clear();
		// B is now logged in and is the receiver, so messageListener shows that the image is sent
		// even with a null callback.
		HSPMessage.sendImageMessage(b, image(), null); // sent even when the game wants no answer
		assertEquals(b, ((HSPMessage) next()).getReceiverMemberNo());
	}

	@Test
	public void receiverDownloadsSentImageAndResizedCopyButNotFromText() {
		long b = login("member-b");
		login("member-a");
		HSPMessage.sendTextMessage(b, "no image", (message, result) -> got.add(result));
		HSPMessage.sendImageMessage(b, image(), (message, result) -> got.add(result));
		// Both send callbacks must fire before switching members, so B's login cannot overlap A's
		// sends.
		HSPTestSupport.waitFor(() -> got.size() == 2);
		got.clear();
		login("member-b");
		HSPMessage.loadMessagesFromMessageNo(0, 10, (messages, result) -> got.addAll(messages));
		HSPTestSupport.waitFor(() -> got.size() == 2);
		HSPMessage text = (HSPMessage) got.get(0);
		HSPMessage image = (HSPMessage) got.get(1);
		got.clear();

		// downloadImage gives back the full 40-pixel-wide bitmap, and the blue pixel at (3, 3)
		// shows the colour survived.
		image.downloadImage((bitmap, result) -> got.add(bitmap));
		Bitmap whole = (Bitmap) next();
		assertEquals(40, whole.getWidth());
		assertEquals(Color.BLUE, whole.getPixel(3, 3));
		// The resized copy is exactly 10 x 8, although 10:8 is not the source's 40:30 ratio.
		image.downloadResizedImage(10, 8, (bitmap, result) -> got.add(bitmap));
		Bitmap resized = (Bitmap) next();
		assertEquals(10, resized.getWidth());
		assertEquals(8, resized.getHeight());
		// A text message has no image: the callback gets an error result with code 4099 whose text
		// names ICONSERVICE.
		text.downloadImage((bitmap, result) -> got.add(result));
		HSPResult error = (HSPResult) next();
		assertEquals(4099, error.getCode());
		assertTrue(error.toString().contains("ICONSERVICE"));
	}

	@Test
	public void pushReachesReceiverDeviceListenerAndItsNotificationOpensTheGame() {
		long b = login("member-b");
		login("member-a");
		HSPMessage.addPushNotificationReceiveListener(pushListener);
		// The send callback and the device's push listener both add to got, so two entries arrive
		// in either order; the next line picks the Map.
		HSPMessage.sendPushNotification(b, "come back", Collections.singletonMap("stage", "7"), got::add);
		HSPTestSupport.waitFor(() -> got.size() == 2);
		Map<?, ?> data = (Map<?, ?>) (got.get(0) instanceof Map ? got.get(0) : got.get(1));
		// The message text comes back under the key content, beside the caller's own keys such as
		// stage.
		assertEquals("come back", data.get("content"));
		assertEquals("7", data.get("stage"));

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shown = shadowOf(manager);
		// The incoming push also posts a system notification whose tap intent opens the game
		// activity and carries the same data map back through HSPUtil.
		Notification notification = shown.getAllNotifications().get(0);
		assertEquals("come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), tapped.getComponent().getClassName());
		assertTrue(HSPUtil.isLaunchFromPush(tapped));
		assertEquals(data, HSPUtil.getBundleLaunchedFromPush(tapped));
		assertFalse(HSPUtil.isLaunchFromPush(new Intent()));

		manager.cancelAll();
		// With notifications switched off, the test waits for one more entry after the send and
		// then checks that no notification was posted.
		HSPMessage.setPushNotification(false);
		HSPMessage.sendPushNotification(b, "quiet", Collections.singletonMap("stage", "8"), got::add);
		HSPTestSupport.waitFor(() -> got.size() == 3);
		assertEquals(0, shown.size());
		// Switches notifications back on before the test ends.
		HSPMessage.setPushNotification(true);
	}

	@Test
	public void pushDataWithContentKeyIsRefused() {
		// The caller's data may not use the key content; the result is already in got when the
		// call returns, so no wait is needed.
		HSPMessage.sendPushNotification(2, "x", Collections.singletonMap("content", "y"), got::add);
		assertEquals(4099, ((HSPResult) got.get(0)).getCode());
	}

	@Test
	public void sendToUnknownMemberReportsServerStatus() {
		login("member-a");
		// 987654321 is not a registered member; the server's status comes back as the result code,
		// and the result names MASHUP.
		HSPMessage.sendTextMessage(987654321L, "anyone?", (message, result) -> got.add(result));
		HSPResult result = (HSPResult) next();
		assertEquals(MashupServer.STATUS_UNKNOWN_MEMBER, result.getCode());
		assertTrue(result.toString().contains("MASHUP"));
	}

	@Test
	public void noticeCountComesFromNoticeServiceOrIsZeroOutsideKoreaAndGlobal() {
		login("member-a");
		// Posts one notice for this game to the server, so the new-notice count is 1.
		http("POST", "/notice?gameNo=" + HSPCore.getInstance().getGameNo(), "maintenance at 3:00");
		HSPMessage.queryNewNoticeCount((count, result) -> got.add(count));
		assertEquals(1, next());

		// Under a Japanese locale the count is 0 and is already in got on return, hence
		// got.remove(0) without a wait.
		Locale.setDefault(Locale.JAPAN);
		HSPMessage.queryNewNoticeCount((count, result) -> got.add(count));
		assertEquals(0, got.remove(0));
	}

	@Test
	public void pushNotificationSettingIsKept() {
		// setPushNotification returns true here, and isEnablePushNotification reads back each
		// value that was set.
		assertTrue(HSPMessage.setPushNotification(false));
		assertFalse(HSPMessage.isEnablePushNotification());
		HSPMessage.setPushNotification(true);
		assertTrue(HSPMessage.isEnablePushNotification());
	}

	@Test
	public void adPushAlertChoiceReachesPushServiceAndReadsBack() {
		Locale.setDefault(Locale.KOREA);
		login("member-a");
		// Two dialogs follow in turn: the positive answer on the first and the negative answer on
		// the second give the callback (true, false, success).
		HSPMessage.alertAdPushAgreement(activity, (ad, night, result) -> got.add(new Object[] {ad, night, result}));
		HSPTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog adPush = ShadowAlertDialog.getLatestAlertDialog();
		adPush.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second dialog shows up as a different latest dialog from the first one.
		HSPTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != adPush);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Object[] chosen = (Object[]) next();
		assertEquals(true, chosen[0]);
		assertEquals(false, chosen[1]);
		assertTrue(((HSPResult) chosen[2]).isSuccess());

		// The locally stored ad flag is overwritten with false, yet getAdPushAgreement still
		// answers true, so its answer does not come from that preference.
		PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, false);
		HSPMessage.getAdPushAgreement((ad, nightPush, result) -> got.add(new Object[] {ad, nightPush}));
		assertArrayEquals(new Object[] {true, false}, (Object[]) next());
	}

	@Test
	public void everyContentTypeButTextIsImage() {
		long a = login("member-a");
		// A raw request with content type 3 skips the send helpers; sender and receiver are the
		// same member, so that member's own inbox holds it.
		ReqSendMsg req = new ReqSendMsg();
		MashupMessageUtil.makeHeader(req.header);
		req.senderMemberNo = a;
		req.receiverMemberNo = a;
		req.messageContentType = 3;
		MashupMessageUtil.request(req, (context, result, data) -> got.add(result));
		assertTrue(((HSPResult) next()).isSuccess());
		HSPMessage.loadMessagesFromMessageNo(0, 10, (messages, result) -> got.addAll(messages));
		// A type that is neither text nor image in name is still read back as an image.
		assertEquals(HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE, ((HSPMessage) next()).getContentType());
	}

	@Test
	public void packetsAndDatesFollowTheProtocolRules() throws Exception {
		ReqSendPacket req = new ReqSendPacket();
		// The non-ASCII ticket, a sender number above 32 bits, the negative type and the byte -128
		// all have to survive the encode and decode round trip.
		req.header.ticket = "t\u00e9";
		req.senderMemberNo = 1L << 40;
		req.type = -1;
		req.packet.add((byte) -128);
		XdrOutput out = new XdrOutput();
		req.write(out);
		// XDR pads every item to 4-byte units, so the whole encoding is a multiple of 4 bytes
		// long.
		assertEquals(0, out.size() % 4);
		ReqSendPacket back = new ReqSendPacket();
		back.read(new XdrInput(out.toByteArray()));
		assertEquals(req.header.ticket, back.header.ticket);
		assertEquals(req.senderMemberNo, back.senderMemberNo);
		assertEquals(-1, back.type);
		assertEquals(req.packet, back.packet);

		AnsGetReceivedMsgs ans = new AnsGetReceivedMsgs();
		ans.msgList.add(new MsgInfo());
		out = new XdrOutput();
		ans.write(out);
		// Cutting off the last 4 bytes truncates the only MsgInfo; load() reports this through
		// header.status = ERROR_DECODE rather than throwing.
		byte[] cut = java.util.Arrays.copyOf(out.toByteArray(), out.size() - 4);
		AnsGetReceivedMsgs broken = new AnsGetReceivedMsgs();
		MashupMessageUtil.load(broken, cut);
		assertEquals(MashupMessageUtil.ERROR_DECODE, broken.header.status);

		Calendar date = Calendar.getInstance();
		// 20261217093005 is read as year 2026, month 12 and second 05, which the asserts check as
		// YEAR, DECEMBER and SECOND.
		date.setTime(CalendarUtil.convertString14ToDate("20261217093005"));
		assertEquals(2026, date.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
		assertEquals(5, date.get(Calendar.SECOND));
		// Month 13 and a dashed date both give null, so out-of-range fields and other formats are
		// rejected.
		assertNull(CalendarUtil.convertString14ToDate("20261317093005"));
		assertNull(CalendarUtil.convertString14ToDate("2026-12-17"));
		// The current-time string always has 14 characters, the same shape the parser takes.
		assertEquals(14, CalendarUtil.getCurrentDateTimeString14().length());
	}
}
