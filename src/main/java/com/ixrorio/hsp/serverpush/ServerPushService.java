package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.XdrPacket;
import com.ixrorio.hsp.xdr.serverpush.ReqServerPushLogin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The long-lived connection to the server-push server, opened after login. The first frame tells
 * the server who listens; every frame the server sends is handed, on the reader thread, to the
 * handler registered for its packet name. A frame is an int length followed by the packet name
 * (XDR string) and the packet.
 */
public final class ServerPushService {

	private static final String TAG = ServerPushService.class.getSimpleName();

	/** Launching-info key of the server-push address, "host:port". */
	public static final String LNC_KEY_SERVERPUSH = "HSP_SERVERPUSH";
	public static final int MAX_FRAME_LENGTH = 1 << 20;

	/** Decodes one kind of pushed packet and hands it on. */
	public abstract static class ServerPushResponseHandler {

		abstract String getPacketName();

		abstract void handle(XdrInput in) throws IOException;
	}

	private static final Map<String, ServerPushResponseHandler> sHandlerMap = new HashMap<String, ServerPushResponseHandler>();
	private static Socket sSocket;

	private ServerPushService() {
	}

	/** One handler per packet name: registering again replaces the earlier one. */
	public static void registerServerPushResponseHandler(ServerPushResponseHandler handler) {
		synchronized (sHandlerMap) {
			sHandlerMap.put(handler.getPacketName(), handler);
		}
	}

	/** Connects as the logged-in member (closing an earlier connection) and registers for device push. */
	public static synchronized void connect() {
		disconnect();
		HSPCore core = HSPCore.getInstance();
		String address = HSPHttpClient.serviceUrl(LNC_KEY_SERVERPUSH, "");
		if (core == null || core.getMemberNo() <= 0 || address == null) {
			Log.w(TAG, "connect: not logged in or no server-push address");
			return;
		}
		final ReqServerPushLogin login = new ReqServerPushLogin();
		login.memberNo = core.getMemberNo();
		login.gameNo = core.getGameNo();
		login.ticket = core.getTicket();
		final int colon = address.lastIndexOf(':');
		final InetSocketAddress target = new InetSocketAddress(address.substring(0, colon),
				Integer.parseInt(address.substring(colon + 1)));
		final Socket socket = new Socket();
		sSocket = socket;
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read(socket, target, login);
			}
		}, "ServerPushReader");
		reader.setDaemon(true);
		reader.start();

		HSPPushManager.getInstance().registerPushToken();
	}

	public static synchronized void disconnect() {
		if (sSocket != null) {
			try {
				sSocket.close();
			} catch (IOException e) {
				Log.w(TAG, "disconnect: " + e);
			}
			sSocket = null;
		}
	}

	private static void read(Socket socket, InetSocketAddress target, ReqServerPushLogin login) {
		try {
			socket.connect(target, 10000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			writeFrame(out, "ReqServerPushLogin", login);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Log.i(TAG, "connected as " + login.memberNo);
			// Ends when the server or disconnect() closes the socket.
			while (!socket.isClosed()) {
				XdrInput frame = readFrame(in);
				String name = frame.readString();
				ServerPushResponseHandler handler;
				synchronized (sHandlerMap) {
					handler = sHandlerMap.get(name);
				}
				if (handler == null) {
					Log.w(TAG, "no handler for " + name);
				} else {
					handler.handle(frame);
				}
			}
		} catch (IOException e) {
			Log.i(TAG, "connection of " + login.memberNo + " ended: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public static void writeFrame(DataOutputStream out, String name, XdrPacket packet) throws IOException {
		XdrOutput frame = new XdrOutput();
		frame.writeString(name);
		packet.write(frame);
		byte[] data = frame.toByteArray();
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/** Reads one frame; the caller reads the packet name and then the packet from it. */
	public static XdrInput readFrame(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0 || length > MAX_FRAME_LENGTH) {
			throw new IOException("bad frame length " + length);
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return new XdrInput(data);
	}
}
