/*
 * Stand-in for the game platform's mashup (message) server, for tests and the example only. It
 * answers the SDK's XDR requests (MashupMessageUtil) at <base>/mashup: it keeps each member's
 * 1:1 messages, numbers them, counts the unread, hands each message and game packet to the
 * receiver's server-push connection (ServerPushChannel), passes pushes on to the push service
 * (PushServer, which hands them to the device) and answers the members' phone numbers from
 * PlatformServer.phoneNumbers. Every request must carry the ticket of the member it names.
 */
package standin.platform;

import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.xdr.XdrInput;
import com.ixrorio.hsp.xdr.XdrOutput;
import com.ixrorio.hsp.xdr.hsp13.request.MashupRequest;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMobileNoListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMobileNoListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.response.MashupAnswer;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MashupServer implements HttpHandler {

	/** Status of a request whose ticket does not belong to the member it names. */
	public static final int STATUS_BAD_TICKET = 4105;
	/** Status of a request naming a member the platform does not know. */
	public static final int STATUS_UNKNOWN_MEMBER = 73747;
	/** Status of a request the server cannot read. */
	public static final int STATUS_BAD_REQUEST = 4099;
	/** Status of a push the push service did not take. */
	public static final int STATUS_PUSH_FAILED = 4116;

	private final PlatformServer platform;
	private final ServerPushChannel channel;
	private final PushServer pushServer;
	private final List<MsgInfo> messages = new ArrayList<MsgInfo>();
	private final Set<Long> unread = new HashSet<Long>();
	private long lastMessageNo;

	private MashupServer(PlatformServer platform, ServerPushChannel channel, PushServer pushServer) {
		this.platform = platform;
		this.channel = channel;
		this.pushServer = pushServer;
	}

	public static void install(PlatformServer server) {
		try {
			server.handle(MashupMessageUtil.LNC_KEY_MASHUP, "/mashup",
					new MashupServer(server, ServerPushChannel.start(server), PushServer.start(server)));
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		MashupAnswer answer;
		try {
			XdrInput in = new XdrInput(exchange.getRequestBody().readAllBytes());
			String name = in.readString();
			MashupRequest request = (MashupRequest) Class.forName(
					"com.ixrorio.hsp.xdr.hsp13.request." + name).getDeclaredConstructor().newInstance();
			request.read(in);
			answer = answer(request);
			answer.header.transactionId = request.header.transactionId;
		} catch (Exception e) {
			answer = new AnsSendPacket();
			answer.header.status = STATUS_BAD_REQUEST;
		}
		XdrOutput out = new XdrOutput();
		answer.write(out);
		byte[] body = out.toByteArray();
		PlatformServer.reply(exchange, 200, "application/octet-stream", body);
	}

	private synchronized MashupAnswer answer(MashupRequest request) throws IOException {
		long caller = request.header.memberNo;
		boolean trusted = caller > 0 && platform.memberNoForTicket(request.header.ticket) == caller;
		if (request instanceof ReqSendMsg) {
			ReqSendMsg req = (ReqSendMsg) request;
			AnsSendMsg ans = new AnsSendMsg();
			ans.header.status = status(trusted && req.senderMemberNo == caller, req.receiverMemberNo);
			if (ans.header.status == 0) {
				MsgInfo msg = ans.msg;
				msg.messageNo = ++lastMessageNo;
				msg.sender.memberNo = req.senderMemberNo;
				msg.receiver.memberNo = req.receiverMemberNo;
				msg.messageContentType = req.messageContentType;
				msg.messageContent = req.messageContent;
				msg.timestamp = CalendarUtil.getCurrentDateTimeString14();
				messages.add(msg);
				unread.add(msg.messageNo);
				AnsServerPushMsg push = new AnsServerPushMsg();
				push.info.messageNo = msg.messageNo;
				push.info.senderMemberNo = msg.sender.memberNo;
				push.info.receiverMemberNo = msg.receiver.memberNo;
				push.info.messageContentType = msg.messageContentType;
				push.info.messageContent = msg.messageContent;
				push.info.timestamp = msg.timestamp;
				channel.send(msg.receiver.memberNo, "AnsServerPushMsg", push);
			}
			return ans;
		} else if (request instanceof ReqSendPacket) {
			ReqSendPacket req = (ReqSendPacket) request;
			AnsSendPacket ans = new AnsSendPacket();
			ans.header.status = status(trusted && req.senderMemberNo == caller, req.receiverMemberNo);
			if (ans.header.status == 0) {
				AnsServerPushPacket push = new AnsServerPushPacket();
				push.gameNo = req.gameNo;
				push.type = req.type;
				push.sourceMemberNo = req.senderMemberNo;
				push.packet.addAll(req.packet);
				channel.send(req.receiverMemberNo, "AnsServerPushPacket", push);
			}
			return ans;
		} else if (request instanceof ReqGetNewMsg) {
			ReqGetNewMsg req = (ReqGetNewMsg) request;
			AnsGetNewMsg ans = new AnsGetNewMsg();
			ans.header.status = status(trusted && req.memberNo == caller, caller);
			for (MsgInfo msg : messages) {
				if (msg.receiver.memberNo == req.memberNo && unread.contains(msg.messageNo)) {
					ans.msgCount++;
				}
			}
			return ans;
		} else if (request instanceof ReqGetReceivedMsgs) {
			ReqGetReceivedMsgs req = (ReqGetReceivedMsgs) request;
			AnsGetReceivedMsgs ans = new AnsGetReceivedMsgs();
			ans.header.status = status(trusted && req.receiverMemberNo == caller, caller);
			for (MsgInfo msg : messages) {
				if (ans.header.status == 0 && ans.msgList.size() < req.count
						&& msg.receiver.memberNo == req.receiverMemberNo && msg.messageNo >= req.beginMessageNo) {
					ans.msgList.add(msg);
					unread.remove(msg.messageNo);
				}
			}
			return ans;
		} else if (request instanceof ReqSendPushMsg) {
			ReqSendPushMsg req = (ReqSendPushMsg) request;
			AnsSendPushMsg ans = new AnsSendPushMsg();
			ans.header.status = status(trusted, req.memberNo);
			if (ans.header.status == 0) {
				Map<String, Object> data = new HashMap<String, Object>(req.param);
				data.put("content", req.message);
				if (!pushServer.send(req.memberNo, data)) {
					ans.header.status = STATUS_PUSH_FAILED;
				}
			}
			return ans;
		} else if (request instanceof ReqGetMobileNoListByMemberNoList) {
			ReqGetMobileNoListByMemberNoList req = (ReqGetMobileNoListByMemberNoList) request;
			AnsGetMobileNoListByMemberNoList ans = new AnsGetMobileNoListByMemberNoList();
			ans.header.status = trusted ? 0 : STATUS_BAD_TICKET;
			for (Long memberNo : req.memberNoList) {
				if (ans.header.status == 0 && !platform.isMember(memberNo)) {
					ans.header.status = STATUS_UNKNOWN_MEMBER;
				} else if (platform.phoneNumbers.containsKey(memberNo)) {
					ans.mobileNoMap.put(memberNo, platform.phoneNumbers.get(memberNo));
				}
			}
			return ans;
		}
		throw new IOException("unknown request " + request.getClass().getSimpleName());
	}

	private int status(boolean trusted, long memberNo) {
		return !trusted ? STATUS_BAD_TICKET : !platform.isMember(memberNo) ? STATUS_UNKNOWN_MEMBER : 0;
	}
}
