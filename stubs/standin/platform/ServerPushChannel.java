/*
 * Stand-in for the game platform's server-push server (a TCP server on 127.0.0.1), for tests and
 * the example only. A member's client connects after login and sends ReqServerPushLogin; frames
 * for a member are written to its connection, or kept (up to MAX_PENDING) until it connects.
 * Started by MashupServer; its address goes into the launching info as HSP_SERVERPUSH.
 */
package standin.platform;

import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrPacket;
import com.ixrorio.hsp.xdr.serverpush.ReqServerPushLogin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerPushChannel implements Closeable {

	static final int MAX_PENDING = 100;

	private final PlatformServer platform;
	private final ServerSocket serverSocket;
	private final Map<Long, Socket> connections = new HashMap<Long, Socket>();
	private final Map<Long, List<Object[]>> pending = new HashMap<Long, List<Object[]>>();

	private ServerPushChannel(PlatformServer platform) throws IOException {
		this.platform = platform;
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	static ServerPushChannel start(PlatformServer server) throws IOException {
		final ServerPushChannel channel = new ServerPushChannel(server);
		server.setLaunchingValue(ServerPushService.LNC_KEY_SERVERPUSH, "127.0.0.1:" + channel.serverSocket.getLocalPort());
		server.onStop(channel);
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				channel.accept();
			}
		}, "ServerPushChannel");
		acceptor.setDaemon(true);
		acceptor.start();
		return channel;
	}

	/** Writes the frame to memberNo's connection, or keeps it until memberNo connects. */
	synchronized void send(long memberNo, String name, XdrPacket packet) {
		Socket socket = connections.get(memberNo);
		if (socket != null) {
			try {
				ServerPushService.writeFrame(new DataOutputStream(socket.getOutputStream()), name, packet);
				return;
			} catch (IOException e) {
				connections.remove(memberNo);
			}
		}
		List<Object[]> list = pending.get(memberNo);
		if (list == null) {
			list = new ArrayList<Object[]>();
			pending.put(memberNo, list);
		}
		if (list.size() < MAX_PENDING) {
			list.add(new Object[] {name, packet});
		}
	}

	private void accept() {
		// Ends when close() closes the server socket.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread reader = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "ServerPushChannel-conn");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		long memberNo = -1;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			XdrInput frame = ServerPushService.readFrame(in);
			ReqServerPushLogin login = new ReqServerPushLogin();
			if ("ReqServerPushLogin".equals(frame.readString())) {
				login.read(frame);
			}
			if (login.memberNo <= 0 || platform.memberNoForTicket(login.ticket) != login.memberNo) {
				return;
			}
			memberNo = login.memberNo;
			connect(memberNo, socket);
			// The client sends nothing more: this read returns at its end (or close()).
			while (in.read() != -1) {
			}
		} catch (IOException e) {
			// connection ended
		} finally {
			synchronized (this) {
				if (connections.get(memberNo) == socket) {
					connections.remove(memberNo);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private synchronized void connect(long memberNo, Socket socket) throws IOException {
		Socket old = connections.put(memberNo, socket);
		if (old != null) {
			old.close();
		}
		List<Object[]> list = pending.remove(memberNo);
		if (list != null) {
			for (Object[] frame : list) {
				send(memberNo, (String) frame[0], (XdrPacket) frame[1]);
			}
		}
	}

	@Override
	public synchronized void close() throws IOException {
		serverSocket.close();
		for (Socket socket : connections.values()) {
			socket.close();
		}
		connections.clear();
	}
}
