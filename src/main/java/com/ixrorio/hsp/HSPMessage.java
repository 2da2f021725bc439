/*
 * Gives the app static calls to load, count and send one-to-one messages, send game packets and
 * push notifications, and manage push settings, and carries each message as an immutable-looking
 * value object. Most requests fill a request object with a header from
 * MashupMessageUtil.makeHeader and member numbers from HSPCore, send it, and give the reply to a
 * handler. The handler decodes it, treats header status 0 as success, and calls the caller's
 * callback with either data or an error result. Image messages take two steps: HSPImageService
 * uploads the bitmap, then the returned download URL is sent as the message content. Incoming
 * messages and packets arrive through handlers installed by registerMessageHandlers, which fan
 * them out on the UI thread to listeners held in two static sets that share their own locks with
 * the add and remove methods. The advertising-push agreement flow checks login, country and stored
 * preferences, may show up to two dialogs, and hands the final choice to PushBroker.
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.push.PushBroker;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.server.HSPNoticeService;
import com.ixrorio.hsp.serverpush.ServerPushMsgHSP13ResponseHandler;
import com.ixrorio.hsp.serverpush.ServerPushPacketHSP13ResponseHandler;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메시지 관련 기능을 제공하는 클래스 <br>
 * - 메시지 수신 기능(1:1 메시지, 패킷, 푸시) 등록 기능 제공 <br>
 * - 1:1 메시지 발송 기능 제공 (텍스트, 이미지) <br>
 * - 패킷 발송 기능 제공 <br>
 * - 푸시 발송 기능 제공 <br>
 */
public final class HSPMessage
{

    /**
     * 메시지 내용 유형.
     */
    public enum HSPMessageContentType
    {
        /**
         * The byte values are what goes on the wire: getValue writes them into requests, and
         * decoders compare incoming bytes against the TEXT value only.
         */
        HSP_MESSAGECONTENTTYPE_TEXT((byte) 1), HSP_MESSAGECONTENTTYPE_IMAGE((byte) 2);

        /**
         * Wire byte for this content type, fixed at construction and never changed afterwards.
         */
        private byte value;

        /**
         * Package-private, so only code in this package can read the raw byte; the loaders and
         * push decoder compare against it and the send methods write it into ReqSendMsg.
         */
        byte getValue()
        {
            return value;
        }

        HSPMessageContentType(byte value)
        {
            this.value = value;
        }
    };

    /**
     * Log tag shared by every Log call in this class and in its anonymous handlers.
     */
    static final String TAG = HSPMessage.class.getSimpleName();

    /**
     * 수신된 1:1 메시지가 전달하는 Listener.
     */
    public interface HSPReceiveMessageListener
    {
        /**
         * 수신된 1:1 메시지를 전달한다.
         *
         * @param receivedMessage {@link HSPMessage}
         */
        public void onMessageReceive(HSPMessage receivedMessage);
    }

    /**
     * 로드된 메시지 목록을 전달하는 Callback.
     */
    public interface HSPLoadMessagesCB
    {
        /**
         * On success msgList holds one entry per decoded MsgInfo, possibly none; on any failure
         * msgList is null and result carries the error.
         */
        public void onMessagesLoad(List<HSPMessage> msgList, HSPResult result);
    }

    /**
     * LinkedHashSet keeps listeners in registration order and ignores a second add of the same
     * object. Every read and write synchronizes on the set itself: the add and remove methods and
     * the dispatch loop in registerMessageHandlers.
     */
    static final Set<HSPReceiveMessageListener> sReceiveMessageListenerSet =
            new LinkedHashSet<HSPReceiveMessageListener>();

    /**
     * 수신된 패킷 메시지가 전달하는 Listener.
     */
    public interface HSPReceivePacketListener
    {
        /**
         * Arguments come straight from the pushed packet: game number, packet type, source member
         * number, and the payload copied into a byte array.
         */
        public void onPacketReceive(int gameNo, int type, long senderMemberNo, byte[] packet);
    }

    /**
     * Packet listeners, with the same ordering, duplicate and locking rules as the message
     * listener set; read only by the packet handler in registerMessageHandlers.
     */
    static final Set<HSPReceivePacketListener> sReceivePacketListenerSet = new LinkedHashSet<HSPReceivePacketListener>();

    /**
     * Fields are package-private with no setters. In this class they are filled only by the
     * decoders in loadMessagesFromMessageNo, the two send methods and the server-push message
     * handler.
     */
    long mMessageNo;
    long mSenderMemberNo;
    long mReceiverMemberNo;
    HSPMessageContentType mContentType;
    String mContent;
    Date mSendedDate;
    /**
     * True when the sender's admin game number in the response is nonzero. Messages delivered by
     * server push always get false.
     */
    boolean mIsSenderAdmin;

    /**
     * Same rule as the sender flag, using the receiver's admin game number.
     */
    boolean mIsReceiverAdmin;

    /**
     * Package-private, so apps cannot build messages themselves; instances only come from loads,
     * successful sends and pushed messages.
     */
    HSPMessage() {};

    public long getMessageNo()
    {
        return mMessageNo;
    }

    public long getSenderMemberNo()
    {
        return mSenderMemberNo;
    }

    public long getReceiverMemberNo()
    {
        return mReceiverMemberNo;
    }

    public HSPMessageContentType getContentType()
    {
        return mContentType;
    }

    public String getContent()
    {
        return mContent;
    }

    /**
     * Parsed from the response's timestamp string by CalendarUtil.convertString14ToDate.
     */
    public Date getSendedDate()
    {
        return mSendedDate;
    }

    public boolean isSenderAdmin()
    {
        return mIsSenderAdmin;
    }

    public boolean isReceiverAdmin()
    {
        return mIsReceiverAdmin;
    }

    /**
     * 1:1 메시지를 로드한다.
     *
     * @param messageNo 몇번째 메시지부터 로드
     * @param count     개수
     * @param callback
     */
    public static void loadMessagesFromMessageNo(long messageNo, int count, final HSPLoadMessagesCB callback)
    {
        Log.i(TAG, "loadMessagesFromMessageNo(messageNo=" + messageNo + ",count=" + count + ")");
        // The request goes out even when callback is null. The null check inside only decides
        // whether anyone is told about the reply.
        HSPResHandler resHandler = new HSPUiResHandler()
        {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData)
            {
                if (callback != null)
                {
                    // Failure has two layers: a transport result that is not successful is passed
                    // through unchanged, while a delivered reply whose header status is nonzero is
                    // turned into a new result from that status.
                    if (result.isSuccess())
                    {
                        AnsGetReceivedMsgs ansMsg = new AnsGetReceivedMsgs();
                        MashupMessageUtil.load(ansMsg, resData);
                        // Only status 0 counts as success. Any other value, even when the
                        // transport succeeded, takes the else branch with a null list.
                        if (ansMsg.header.status == 0)
                        {
                            List<HSPMessage> messageArray = new ArrayList<HSPMessage>();
                            for (MsgInfo msgInfo : ansMsg.msgList)
                            {
                                HSPMessage message = new HSPMessage();
                                message.mMessageNo = msgInfo.messageNo;
                                message.mSenderMemberNo = msgInfo.sender.memberNo;
                                message.mReceiverMemberNo = msgInfo.receiver.memberNo;
                                // Only byte 1 maps to TEXT; every other byte becomes IMAGE. For
                                // example 1 gives TEXT, 2 gives IMAGE, and an unexpected 3 also
                                // gives IMAGE.
                                message.mContentType =
                                        msgInfo.messageContentType == HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT
                                                .getValue() ?
                                                HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT :
                                                HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
                                message.mContent = msgInfo.messageContent;
                                message.mSendedDate = CalendarUtil.convertString14ToDate(msgInfo.timestamp);
                                // Admin is derived, not sent as a flag: senderAdminGameNo 0 gives
                                // false, any other number gives true.
                                message.mIsSenderAdmin = (msgInfo.senderAdminGameNo != 0);
                                message.mIsReceiverAdmin = (msgInfo.receiverAdminGameNo != 0);

                                messageArray.add(message);
                            }
                            // The transport's own success result is handed back with the list; the
                            // list is empty rather than null when the server returns no messages.
                            callback.onMessagesLoad(messageArray, result);
                        }
                        else
                        {
                            // The server status becomes the error code under the "MASHUP" domain,
                            // so callers see the server's status rather than the transport's
                            // success.
                            callback.onMessagesLoad(null, HSPResult.getResult("MASHUP",
                                    ansMsg.header.status));
                        }
                    }
                    else
                    {
                        callback.onMessagesLoad(null, result);
                    }
                }
            }
        };

        ReqGetReceivedMsgs reqMsg = new ReqGetReceivedMsgs();
        MashupMessageUtil.makeHeader(reqMsg.header);
        // The receiver is always the logged-in member, so this only loads messages addressed to
        // the current user, starting at messageNo and limited to count entries.
        reqMsg.receiverMemberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.beginMessageNo = messageNo;
        reqMsg.count = count;

        // Nothing is returned here; the outcome only reaches the caller through resHandler.
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 새로운 1:1 메시지의 수를 조회하는 Callback.
     */
    public interface HSPQueryNewMessageCountCB
    {
        /**
         * 새로운 메시지의 수를 전달한다.
         *
         * @param newMessageCount
         * @param result
         */
        public void onNewMessageCountReceive(int newMessageCount, HSPResult result);
    }

    /**
     * 새로운 1:1 메시지의 개수를 조회한다.
     *
     * @param callback
     */
    public static void queryNewMessageCount(final HSPQueryNewMessageCountCB callback)
    {
        Log.i(TAG, "queryNewMessageCount()");

        HSPResHandler resHandler = new HSPUiResHandler()
        {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData)
            {
                if (callback != null)
                {
                    if (result.isSuccess())
                    {
                        AnsGetNewMsg ansMsg = new AnsGetNewMsg();
                        MashupMessageUtil.load(ansMsg, resData);
                        if (ansMsg.header.status == 0)
                        {
                            // msgCount is taken as-is from the decoded reply.
                            callback.onNewMessageCountReceive(ansMsg.msgCount, result);
                        }
                        else
                        {
                            // On failure the count is 0, so callers must check result rather than
                            // treat 0 as "no new messages".
                            callback.onNewMessageCountReceive(0, HSPResult.getResult(
                                    "MASHUP", ansMsg.header.status));
                        }
                    }
                    else
                    {
                        callback.onNewMessageCountReceive(0, result);
                    }
                }
            }
        };

        ReqGetNewMsg reqMsg = new ReqGetNewMsg();
        MashupMessageUtil.makeHeader(reqMsg.header);
        // Counts new messages for the logged-in member only.
        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();

        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 새로운 공지사항의 수를 조회하는 Callback.
     */
    public interface HSPQueryNewNoticeCountCB
    {
        /**
         * 새로운 공지사항의 수를 전달한다.
         *
         * @param newNoticeCount
         * @param result
         */
        public void onNewNoticeCountReceive(int newNoticeCount, HSPResult result);
    }


    /**
     * 새로운 공지사항의 수를 조회한다.
     */
    public static void queryNewNoticeCount(final HSPQueryNewNoticeCountCB callback)
    {
        Log.i(TAG, "queryNewNoticeCount()");

        // Outside the Korea and global regions no request is made. The callback fires at once on
        // the calling thread with count 0 and a result built from code 0.
        if ( !HSPLocaleUtil.isKorea() && !HSPLocaleUtil.isGlobal())
        {
            if (callback != null)
            {
                callback.onNewNoticeCountReceive(0, HSPResult.getResult("NOTICESERVICE",
                        0));
            }
        }
        else
        {
            HSPHttpResHandler resHandler = new HSPUiHttpResHandler()
            {
                @Override
                public void onReceive(Object context, HSPResult result, int statusCode, Object param)
                {
                    if (callback != null)
                    {
                        if (result.isSuccess())
                        {
                            try
                            {
                                // The notice service is expected to answer with a plain-text
                                // number as a String.
                                if (param instanceof String)
                                {
                                    String res = (String) param;
                                    // Newlines are removed and the rest trimmed before parsing.
                                    // For example "3\n" becomes "3" and yields 3, and an empty or
                                    // blank body leaves the count at 0.
                                    res = res.replace("\n", "").trim();
                                    int noticeCount = 0;
                                    if (res.length() > 0)
                                    {
                                        // A body that is not a number makes parseInt throw; the
                                        // catch below turns that into count 0.
                                        noticeCount = Integer.parseInt(res);
                                    }
                                    callback.onNewNoticeCountReceive(noticeCount, result);
                                }
                            } catch (Exception e)
                            {
                                Log.e(TAG, e.toString(), e);
                                // A parse failure is still reported as a success result with count
                                // 0, so callers cannot tell it apart from no new notices.
                                callback.onNewNoticeCountReceive(0, HSPResult.getSuccessResult("NOTICESERVICE"));
                            }
                        }
                        else
                        {
                            // Transport failure keeps its code but is rewrapped under the
                            // "NOTICESERVICE" domain.
                            callback.onNewNoticeCountReceive(0, HSPResult.getResult("NOTICESERVICE",
                                    result.getCode()));
                        }
                    }
                }
            };

            // The HTTP request and its threading belong to HSPNoticeService; this method only
            // supplies the handler.
            HSPNoticeService.requestNewNoticeCount(resHandler);
        }

    }

    /**
     * 텍스트 메시지 송신이 완료되면 전달되는 Callback
     */
    public interface HSPSendTextMessageCB
    {
        /**
         * 텍스트메시지가 전송되면 이 메서드가 호출된다.
         *
         * @param message  요청한 {@link HSPMessage} 객체
         * @param result   결과 {@link HSPResult}
         */
        public void onMessageSend(HSPMessage message, HSPResult result);
    }

    /**
     * 텍스트 메시지를 전송한다.
     *
     * @param memberNo
     * @param text
     * @param callback
     */
    public static void sendTextMessage(final long memberNo, String text, final HSPSendTextMessageCB callback)
    {
        // The full text goes into the log together with the receiver's member number.
        Log.i(TAG, "sendTextMessage(memberNo=" + memberNo + ",text=" + text + ")");

        HSPResHandler resHandler = new HSPUiResHandler()
        {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData)
            {
                if (callback != null)
                {
                    if (result.isSuccess())
                    {
                        AnsSendMsg ansMsg = new AnsSendMsg();
                        MashupMessageUtil.load(ansMsg, resData);
                        if (ansMsg.header.status == 0)
                        {
                            // The returned message is built from the server's copy in the reply,
                            // so message number, timestamp and admin flags come from the server,
                            // not from the arguments.
                            HSPMessage message = new HSPMessage();
                            message.mMessageNo = ansMsg.msg.messageNo;
                            message.mSenderMemberNo = ansMsg.msg.sender.memberNo;
                            message.mReceiverMemberNo = ansMsg.msg.receiver.memberNo;
                            message.mContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT;
                            message.mContent = ansMsg.msg.messageContent;
                            message.mSendedDate = CalendarUtil.convertString14ToDate(ansMsg.msg.timestamp);
                            message.mIsSenderAdmin = (ansMsg.msg.senderAdminGameNo != 0);
                            message.mIsReceiverAdmin = (ansMsg.msg.receiverAdminGameNo != 0);

                            // The caller is told before the statistics event is sent; that event's
                            // outcome never reaches the callback.
                            callback.onMessageSend(message, result);

                            // send bip
                            sendBipForSendingMessage();
                        }
                        else
                        {
                            // Nonzero server status: no message object, only the status as a
                            // "MASHUP" result.
                            callback.onMessageSend(null, HSPResult.getResult("MASHUP",
                                    ansMsg.header.status));
                        }
                    }
                    else
                    {
                        callback.onMessageSend(null, result);
                    }
                }
            }
        };

        ReqSendMsg reqMsg = new ReqSendMsg();
        MashupMessageUtil.makeHeader(reqMsg.header);
        // Sender is always the logged-in member; there is no way to send on behalf of another
        // member.
        reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.receiverMemberNo = memberNo;
        reqMsg.messageContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT.getValue();
        reqMsg.messageContent = text;

        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 이미지 메시지를 전송한다.
     *
     * @param memberNo member number of receiver
     * @param image    Bitmap to send as image message
     * @param callback callback function
     */
    public static void sendImageMessage(final long memberNo, Bitmap image, final HSPSendImageMessageCB callback)
    {
        Log.i(TAG, "sendImageMessage(memberNo=" + memberNo + ")");

        // Handles the second step only, the ReqSendMsg carrying the uploaded image's URL. It is
        // final so the upload handler below can pass it to the second request.
        final HSPResHandler resSendImageMessageHandler = new HSPUiResHandler()
        {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData)
            {
                if (callback != null)
                {
                    if (result.isSuccess())
                    {
                        AnsSendMsg ansMsg = new AnsSendMsg();
                        MashupMessageUtil.load(ansMsg, resData);
                        if (ansMsg.header.status == 0)
                        {
                            HSPMessage message = new HSPMessage();
                            message.mMessageNo = ansMsg.msg.messageNo;
                            message.mSenderMemberNo = ansMsg.msg.sender.memberNo;
                            message.mReceiverMemberNo = ansMsg.msg.receiver.memberNo;
                            // The type is fixed to IMAGE here; mContent is the server's echo of
                            // the download URL that was sent, which is what downloadImage later
                            // fetches.
                            message.mContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
                            message.mContent = ansMsg.msg.messageContent;
                            message.mSendedDate = CalendarUtil.convertString14ToDate(ansMsg.msg.timestamp);
                            message.mIsSenderAdmin = (ansMsg.msg.senderAdminGameNo != 0);
                            message.mIsReceiverAdmin = (ansMsg.msg.receiverAdminGameNo != 0);

                            callback.onMessageSend(message, result);

                            // send bip
                            sendBipForSendingMessage();
                        }
                        else
                        {
                            callback.onMessageSend(null, HSPResult.getResult("MASHUP",
                                    ansMsg.header.status));
                        }
                    }
                    else
                    {
                        callback.onMessageSend(null, result);
                    }
                }
            }
        };

        // A do-nothing callback stands in for a null one, so the upload handler can report errors
        // without null checks.
        final HSPSendImageMessageCB uploadCallback = (callback != null) ? callback : new HSPSendImageMessageCB()
        {
            @Override
            public void onMessageSend(HSPMessage message, HSPResult result)
            {
            }
        };

        /* 이미지 업로드 완료 여부 확인을 위한 Callback */
        HSPHttpResHandler resUploadImageHandler = new HSPUiHttpResHandler()
        {

            // Runs when the upload finishes; this is where the message request is built and sent.
            @Override
            public void onReceive(Object context, HSPResult result, int statusCode, Object param)
            {
                {
                    // Without a callback the message is still sent; only the results are dropped.
                    // The message is sent only from inside this handler, after the upload
                    // finishes.
                    if (result.isSuccess())
                    {
                        // The transport result must be a success and the HTTP status exactly 200.
                        // A success with any other status, such as 204, is reported as failure
                        // code 61440.
                        if (statusCode == HttpURLConnection.HTTP_OK)
                        {
                            try
                            {
                                if (param instanceof String)
                                {
                                    // The upload reply must be a JSON object with a "downUrl"
                                    // string; a missing key or bad JSON throws JSONException and
                                    // is reported as code 4103.
                                    JSONObject jsonMsg = new JSONObject((String) param);
                                    String downloadUrl = jsonMsg.getString("downUrl");

                                    ReqSendMsg reqMsg = new ReqSendMsg();
                                    MashupMessageUtil.makeHeader(reqMsg.header);
                                    reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
                                    reqMsg.receiverMemberNo = memberNo;
                                    reqMsg.messageContentType =
                                            HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE.getValue();
                                    // The message content is the download URL, not image data;
                                    // receivers get the URL and fetch the image through
                                    // downloadImage.
                                    reqMsg.messageContent = downloadUrl;

                                    // Starts the second request; its reply reaches the original
                                    // callback through resSendImageMessageHandler, which drops it
                                    // if the callback was null.
                                    MashupMessageUtil.request(reqMsg, resSendImageMessageHandler);
                                }
                                else
                                {
                                    // A reply body that is not a String cannot be parsed and is
                                    // reported as code 61440.
                                    uploadCallback.onMessageSend(null, HSPResult.getResult(
                                            "PHOTOSERVICE", 61440));
                                }
                            } catch (JSONException e)
                            {
                                // JSONException is caught before the general Exception, so JSON
                                // problems get their own code 4103.
                                uploadCallback.onMessageSend(null, HSPResult.getResult(
                                        "PHOTOSERVICE", 4103));
                            } catch (Exception e)
                            {
                                // Any other exception while building or sending the second request
                                // is reported as code 61440.
                                uploadCallback.onMessageSend(null, HSPResult.getResult(
                                        "PHOTOSERVICE", 61440));
                            }
                        }
                        else
                        {
                            uploadCallback.onMessageSend(null, HSPResult.getResult("PHOTOSERVICE",
                                    61440));
                        }
                    }
                    else
                    {
                        // Upload transport failure is passed through unchanged and the message is
                        // never sent.
                        uploadCallback.onMessageSend(null, result);
                    }
                }
            }
        };

        // Step one: upload the bitmap. Nothing else happens until resUploadImageHandler runs.
        HSPImageService.sendImageMessage(memberNo, image, resUploadImageHandler);
    }

    /**
     * 이미지 메시지 발송 완료를 알려주는 callback
     */
    public interface HSPSendImageMessageCB
    {

        /**
         * callback function
         *
         * @param message message content information
         * @param result  send result
         */
        public void onMessageSend(HSPMessage message, HSPResult result);
    }

    /**
     * 게임 정보가 담긴 패킷 메시지를 보낸다.
     *
     * @param memberNo member number of receiver
     * @param type     message type
     * @param data     bytes to sent
     * @param callback callback function
     */
    public static void sendPacket(long memberNo, int type, byte[] data, final HSPSendPacketCB callback)
    {
        Log.i(TAG, "sendPacket(memberNo=" + memberNo + ",type=" + type + ")");

        // Success carries no data; the callback only receives a result.
        HSPResHandler resHandler = new HSPUiResHandler()
        {
            @Override
            public void onReceive(Object context, HSPResult result, byte[] resData)
            {
                if (callback != null)
                {
                    if (result.isSuccess())
                    {
                        AnsSendPacket ansMsg = new AnsSendPacket();
                        MashupMessageUtil.load(ansMsg, resData);
                        if (ansMsg.header.status == 0)
                        {
                            // The original transport result is reused on success.
                            callback.onPacketSend(result);
                        }
                        else
                        {
                            callback.onPacketSend(HSPResult.getResult("MASHUP",
                                    ansMsg.header.status));
                        }
                    }
                    else
                    {
                        callback.onPacketSend(result);
                    }
                }
            }
        };

        ReqSendPacket reqMsg = new ReqSendPacket();
        MashupMessageUtil.makeHeader(reqMsg.header);
        reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.receiverMemberNo = memberNo;
        // Stamps the current game's number; receivers see it as gameNo in onPacketReceive.
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.type = type;
        // The payload is copied byte by byte into the request's packet list. For example a 3-byte
        // array adds 3 entries in the same order.
        for (int i = 0; i < data.length; ++i)
        {
            reqMsg.packet.add(data[i]);
        }

        // Results reach the caller only through resHandler.
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 패킷 전송 완료를 알려주는 callback
     */
    public interface HSPSendPacketCB
    {
        /**
         * callback function
         *
         * @param result send result
         */
        public void onPacketSend(HSPResult result);
    }

    /**
     * 수신된 Push 메시지가 전달하는 Listener.
     */
    public interface HSPReceivePushNotificationListener
    {
        /**
         * The map's contents are produced by HSPPushManager, which holds these listeners.
         */
        public void onPushNotificationReceive(Map<String, Object> notification);
    }

    /**
     * Gets the send result only; no delivery details are returned.
     */
    public interface HSPSendPushNotificationCB
    {
        /**
         * @param result send result
         */
        public void onPushNotificationSend(HSPResult result);
    }

    /**
     * 주어진 회원의 단말로 푸시메시지를 전송한다.
     *
     * @param memberNo 수신대상 회원번호
     * @param message  푸시메시지 본문
     * @param data     Push data Map<String, String> ("content" 키는 사용할 수 없음)
     * @param callback 성공여부 획득을 위한 callback
     */
    public static void sendPushNotification(final long memberNo, String message, Map<String, String> data,
                                            final HSPSendPushNotificationCB callback)
    {
        // The log line calls data.toString(), so data is read before any check below.
        Log.i(TAG, "sendPushNotification(memberNo=" + memberNo + ",message=" + message + ",data" + data.toString() + ")");

        // Checked before any request: memberNo 0 or below, or a data map holding the "content"
        // key, fails at once with code 4099. For example memberNo 0 never reaches the server.
        if ((memberNo < 1) || data.containsKey("content"))
        {
            if (callback != null)
            {
                callback.onPushNotificationSend(HSPResult.getResult("PUSH",
                        4099));
            }
        }
        else
        {
            // Reached only with a positive memberNo and no "content" key in data.
            HSPResHandler resHandler = new HSPUiResHandler()
            {
                @Override
                public void onReceive(Object context, HSPResult result, byte[] resData)
                {
                    if (callback != null)
                    {
                        if (result.isSuccess())
                        {
                            AnsSendPushMsg ansMsg = new AnsSendPushMsg();
                            MashupMessageUtil.load(ansMsg, resData);
                            if (ansMsg.header.status == 0)
                            {
                                callback.onPushNotificationSend(result);
                            }
                            else
                            {
                                callback.onPushNotificationSend(HSPResult.getResult("MASHUP",
                                        ansMsg.header.status));
                            }
                        }
                        else
                        {
                            callback.onPushNotificationSend(result);
                        }
                    }
                }
            };

            ReqSendPushMsg reqMsg = new ReqSendPushMsg();
            MashupMessageUtil.makeHeader(reqMsg.header);
            // Only the receiver is set here; no sender member number is put into the request.
            reqMsg.memberNo = memberNo;
            reqMsg.gameNo = HSPCore.getInstance().getGameNo();
            // The OS number is always sent as 0.
            reqMsg.osNo = 0;
            reqMsg.message = message;
            // Every entry of data is copied into the request's parameter map next to the message
            // text.
            reqMsg.param.putAll(data);
            MashupMessageUtil.request(reqMsg, resHandler);
        }
    }

    /**
     * 이미지를 다운로드한다.
     *
     * @param callback
     */
    public void downloadImage(final HSPDownloadImageCB callback)
    {
        Log.i(TAG, "downloadImage()");

        // On success param is cast to Bitmap, so the image service must deliver a decoded bitmap.
        HSPHttpResHandler resHandler = new HSPUiHttpResHandler()
        {
            @Override
            public void onReceive(Object context, HSPResult result, int statusCode, Object param)
            {
                if (callback != null)
                {
                    if (result.isSuccess())
                    {
                        // A fresh "ICONSERVICE" success result is built instead of reusing the
                        // transport result.
                        callback.onImageDownload((Bitmap) param, HSPResult.getSuccessResult("ICONSERVICE"));
                    }
                    else
                    {
                        // Failures keep their code but are rewrapped under "ICONSERVICE".
                        callback.onImageDownload(null, HSPResult.getResult("ICONSERVICE",
                                result.getCode()));
                    }
                }
            }
        };

        // Only image messages hold a URL in mContent. For text messages an "ETC" failure with code
        // 4099 is routed through the same handler via HandlerDelegator, so the callback sees it
        // rewrapped under "ICONSERVICE".
        if (mContentType != HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE)
        {
            HSPResult result = HSPResult.getResult("ETC", 4099);
            HandlerDelegator.delegateEventHolder(resHandler, null, result);
        }
        else
        {
            // mContent is the download URL saved when the image message was sent or loaded.
            HSPImageService.downloadImage(mContent, resHandler);
        }
    }

    /**
     * 이미지 다운로드 완료를 알려주는 callback
     */
    public interface HSPDownloadImageCB
    {
        public void onImageDownload(Bitmap image, HSPResult result);
    }

    /**
     * 리사이즈된 이미지를 다운로드한다.
     *
     * @param width
     * @param height
     * @param callback
     */
    public void downloadResizedImage(final int width, final int height, final HSPDownloadResizedImageCB callback)
    {
        Log.i(TAG, "downloadResizedImage()");

        // Same shape as downloadImage, except results are reported under "PHOTOSERVICE".
        HSPHttpResHandler resHandler = new HSPUiHttpResHandler()
        {
            @Override
            public void onReceive(Object context, HSPResult result, int statusCode, Object param)
            {
                if (callback != null)
                {
                    if (result.isSuccess())
                    {
                        // On success the bitmap comes from param as decoded by the image service;
                        // its size follows the width and height requested.
                        callback.onImageDownload((Bitmap) param, HSPResult.getSuccessResult("PHOTOSERVICE"));
                    }
                    else
                    {
                        callback.onImageDownload(null, HSPResult.getResult("PHOTOSERVICE",
                                result.getCode()));
                    }
                }
            }
        };

        // A text message never reaches the image service; it gets the "ETC" 4099 failure through
        // the handler, rewrapped under "PHOTOSERVICE".
        if (mContentType != HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE)
        {
            HSPResult result = HSPResult.getResult("ETC", 4099);
            HandlerDelegator.delegateEventHolder(resHandler, null, result);
        }
        else
        {
            // Width and height are passed through unchanged; this class does not check their
            // range.
            HSPImageService.downloadResizeImageMessage(mContent, width, height, resHandler);
        }
    }

    /**
     * Has the same signature as HSPDownloadImageCB but is a separate type, used only by
     * downloadResizedImage.
     */
    public interface HSPDownloadResizedImageCB
    {
        public void onImageDownload(Bitmap image, HSPResult result);
    }

    /**
     * 1:1 메시지 수신 Listener 등록
     *
     * @param listener
     */
    public static void addMessageReceiveListener(HSPReceiveMessageListener listener)
    {
        Log.i(TAG, "addMessageReceiveListener()");

        // A null listener is only logged and never stored, so the dispatch loop never meets null.
        if (listener == null)
        {
            Log.w(TAG, "listener is null");
        }
        else
        {
            // Locks the same object as the dispatch loop, so an add from another thread waits for
            // a dispatch in progress to finish.
            synchronized (sReceiveMessageListenerSet)
            {
                sReceiveMessageListenerSet.add(listener);
            }
        }
    }

    /**
     * 1:1 메시지 수신 Listener 해제
     *
     * @param listener
     */
    public static void removeMessageReceiveListener(HSPReceiveMessageListener listener)
    {
        Log.i(TAG, "removeMessageReceiveListener()");

        if (listener == null)
        {
            Log.w(TAG, "listener is null");
        }
        else
        {
            synchronized (sReceiveMessageListenerSet)
            {
                // Removing a listener that was never added does nothing.
                sReceiveMessageListenerSet.remove(listener);
            }
        }
    }

    /**
     * 패킷 수신 Listener 등록
     *
     * @param listener
     */
    public static void addPacketReceiveListener(HSPReceivePacketListener listener)
    {
        Log.i(TAG, "addPacketReceiveListener()");

        if (listener == null)
        {
            Log.w(TAG, "listener is null");
        }
        else
        {
            synchronized (sReceivePacketListenerSet)
            {
                // Adding a listener already in the set does nothing, so it is still called once
                // per packet.
                sReceivePacketListenerSet.add(listener);
            }
        }
    }

    /**
     * 패킷 수신 Listener 해제
     *
     * @param listener
     */
    public static void removePacketReceiveListener(HSPReceivePacketListener listener)
    {
        Log.i(TAG, "removePacketReceiveListener()");

        if (listener == null)
        {
            Log.w(TAG, "listener is null");
        }
        else
        {
            synchronized (sReceivePacketListenerSet)
            {
                // Removing an absent listener does nothing; the lock is shared with the packet
                // dispatch loop.
                sReceivePacketListenerSet.remove(listener);
            }
        }
    }

    /**
     * Push 메시지 수신 Listener 등록
     *
     * @param listener
     */
    public static void addPushNotificationReceiveListener(HSPReceivePushNotificationListener listener)
    {
        Log.i(TAG, "addPushNotificationReceiveListener()");

        if (listener == null)
        {
            Log.w(TAG, "listener is null");
        }
        else
        {
            // Push listeners are not kept in this class; HSPPushManager owns them and delivers
            // push notifications.
            HSPPushManager.getInstance().addPushNotificationReceiveListener(listener);
        }
    }

    /**
     * Push 메시지 수신 Listener 해제
     *
     * @param listener
     */
    public static void removePushNotificationReceiveListener(HSPReceivePushNotificationListener listener)
    {
        Log.i(TAG, "removePushNotificationReceiveListener()");

        if (listener == null)
        {
            Log.w(TAG, "listener is null");
        }
        else
        {
            // Removal also goes through HSPPushManager, so it must be the same object that was
            // added.
            HSPPushManager.getInstance().removePushNotificationReceiveListener(listener);
        }
    }

    /**
     * Push 메시지를 받을지 설정
     *
     * @param enable
     * @return 설정이 저장되었으면 true
     */
    public static boolean setPushNotification(boolean enable)
    {
        boolean result = false;

        // Only when the app's configuration enables push is anything stored; otherwise the method
        // returns false and the saved setting stays as it was.
        if (HSPCore.getInstance().getConfiguration().isUsePush())
        {
            // The preferences come from PreferenceUtil.getPreferencesWithPackageNm; the key
            // written below is the one isEnablePushNotification reads.
            SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                // Written under "usePush", the key isEnablePushNotification reads with a default
                // of true.
                editor.putBoolean("usePush", enable);
                // commit writes synchronously before returning.
                editor.commit();

                Log.i(TAG, "enable push push notification:" + enable);
                result = true;
            }
            else
            {
                Log.w(TAG, "SharedPreferences editer is null");
            }
        }
        else
        {
            Log.w(TAG, "Configuration usePush is FALSE");
        }

        // True means the editor existed and the value was written; false covers push switched off
        // in the configuration or a null editor.
        return result;
    }

    /**
     * Preference key set true once the user answers the agreement dialog; alertAdPushAgreement
     * then refuses to show it again while that stored value stays true.
     */
    public static String IS_CALL_PUSH_AGREE_ALERT = "IsCallPushAgreeAlert";
    /**
     * Key for the stored advertising-push choice, read on every early return so callbacks always
     * get the last known value.
     */
    public static String AD_PUSH_KEY = "AdPushAgreement";
    /**
     * Key for the stored night-push choice, reported next to AD_PUSH_KEY on every exit path.
     */
    public static String AD_NIGHT_PUSH_KEY = "AdNightPushAgreement";
    /**
     * When this key is stored and false, alertAdPushAgreement refuses to show the dialog; an
     * absent key does not block it.
     */
    public static String CHECK_REGISTER = "CHECK_REGISTER";
    /**
     * Set to the caller's activity just before the agreement dialog is scheduled.
     */
    public static Activity mActivityForPush;
    /**
     * Holds the callback of whichever dialog answer was chosen last, set right before
     * setAdPushAgreement is called.
     */
    public static HSPAlertAdPushAgreementCB mAdPushAgreementCB = null;
    public static HSPAlertAdPushAgreementCB mGetAdPushAgreementCB = null;
    public static boolean mIsAcceptAdPush;
    public static boolean mIsAcceptAdNightPush;
    public static boolean mIsUseResultUI = true;
    private static TimerTask sCheckPushTask;
    private static Timer sCheckPushTimer;
    private static final int WAIT_TIME_FOR_PUSH_TOKEN = 1000 * 5;

    /**
     * 유저 광고성 푸시 수신 설정 팝업 알림 콜백
     */
    public interface HSPAlertAdPushAgreementCB
    {
        /**
         * Boxed Booleans carry the advertising and night choices; every early exit fills them from
         * the stored preferences, not from the user's answer.
         */
        public void onCheckResult(Boolean bAdPush, Boolean bAdNightPush, HSPResult result);
    }

    /**
     * 유저 광고성 푸시 수신 설정 팝업 표시
     */
    public static void alertAdPushAgreement(final Activity activity,
                                            final HSPAlertAdPushAgreementCB callback)
    {
        // The current language is logged because the country check below decides whether the flow
        // runs.
        Log.i(TAG, "alertAdPushAgreement() : " + LocaleUtil.getLanguage());

        // With a null callback nothing is shown and nothing is reported, only logged.
        if (callback == null)
        {
            Log.d(TAG, "callback should not be null");
        }
        else if (HSPCore.getInstance().getMemberNo() <= 0)
        {
            Log.i(TAG, "User not login");
            // Not logged in: stored values are reported with code 4105 and no dialog appears.
            // Login is checked before country here, unlike getAdPushAgreement.
            callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                    PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                    HSPResult.getResult("PUSH", 4105, "you should login with HSP"));
        }
        else if (!HSPUtil.isCountryThatNeedsAdPushAgreement())
        {
            // In a country that does not need the agreement, stored values are returned with code
            // 8200.
            callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                    PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                    HSPResult.getResult("PUSH", 8200, "LanguageCode should be 'ko' to use this function."));
        }
        else if (PreferenceUtil.getBooleanValPreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT))
        {
            // The dialog has already been answered once, so stored values come back with code 8200
            // instead of a second prompt.
            callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                    PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                    HSPResult.getResult("PUSH", 8200, "already you call alert"));
        }
        else
        {
            SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
            // Only an explicit false blocks the dialog. For example, a missing key shows it, true
            // shows it, and false returns code 8200.
            if (pref.contains(CHECK_REGISTER)
                    && (pref.getBoolean(CHECK_REGISTER, false) == false))
            {
                callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                        PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                        HSPResult.getResult("PUSH", 8200, "you don't register push token"));

            }
            else
            {
                // Keeps the activity in a static field; it stays referenced after the dialog
                // closes.
                mActivityForPush = activity;
                // Dialogs must be built on the UI thread, so all builder work is posted there.
                UiThreadUtil.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder builderTmp = null;

                        // From Honeycomb on, the dialog uses the dark device-default theme; older
                        // versions use the plain builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                            builderTmp =
                                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        }
                        else
                        {
                            builderTmp = new AlertDialog.Builder(activity);
                        }

                        // A final copy lets the button listeners reuse the same builder for the
                        // follow-up night-push dialog.
                        final AlertDialog.Builder builder = builderTmp;

                        // Not cancelable, so the back key and outside touches do not dismiss it;
                        // the user must pick a button.
                        builder.setCancelable(false);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                Log.d(TAG, "setAdPushAgreement() dismiss : " + callback);
                                // Reports stored values with code 16389 if the dialog is ever
                                // cancelled.
                                callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                                        PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                                        HSPResult.getResult("PUSH", 16389, "user cancel"));
                            }
                        });

                        // First dialog: agreeing leads to the night-push question, disagreeing
                        // ends the flow with both choices off.
                        DialogManager.showAlertDialogWithTwoButtonWithBuilder(builder, null, ResourceUtil.getString("hsp.push.ui.alert.msg.adpush")
                                , ResourceUtil.getString("hsp.push.last.alert.msg.agree")
                                , new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Log.d(TAG, "alertAdPushAgreement() : user agree ad push");


                                        // Shown only after agreeing to advertising push, so the
                                        // possible outcomes are (true, true), (true, false) and
                                        // (false, false).
                                        DialogManager.showAlertDialogWithTwoButtonWithBuilder(builder, null,
                                                ResourceUtil.getString("hsp.push.ui.alert.msg.nightpush"),
                                                ResourceUtil.getString("hsp.push.last.alert.msg.agree"),
                                                new DialogInterface.OnClickListener()
                                                {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        Log.d(TAG, "alertAdPushAgreement() : user agree night push");
                                                        // The shown flag is saved before the server call, so
                                                        // even if setAdPushAgreement fails the dialog will
                                                        // not appear again.
                                                        PreferenceUtil.savePreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT, true);
                                                        mAdPushAgreementCB = callback;
                                                        // Agreed to both: advertising and night push true,
                                                        // with the result UI enabled.
                                                        setAdPushAgreement(activity, true, true, true, callback);
                                                    }

                                                },
                                                ResourceUtil.getString("hsp.push.ui.alert.msg.disagree"),
                                                new DialogInterface.OnClickListener()
                                                {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        Log.d(TAG, "alertAdPushAgreement() : user don't agree night push");
                                                        PreferenceUtil.savePreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT, true);
                                                        mAdPushAgreementCB = callback;
                                                        // Advertising agreed, night refused.
                                                        setAdPushAgreement(activity, true, false, true, callback);
                                                    }


                                                });
                                    }

                                }, ResourceUtil.getString("hsp.push.ui.alert.msg.disagree"),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Log.d(TAG, "alertAdPushAgreement() : user don't agree ad push");
                                        PreferenceUtil.savePreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT, true);
                                        mAdPushAgreementCB = callback;
                                        // Refusing advertising push skips the night question and
                                        // sends false for both.
                                        setAdPushAgreement(activity, false, false, true, callback);
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * 유저 광고성 푸시 수신 설정
     *
     * @param advertisement
     * @param night
     * @param useResultUI
     * @param callback
     */
    public static void setAdPushAgreement(Activity activity, boolean advertisement, boolean night, boolean useResultUI, final HSPAlertAdPushAgreementCB callback)
    {
        // With a null callback nothing is sent to PushBroker; the choice is only logged.
        if (callback == null)
        {
            Log.d(TAG, "setAdPushAgreement : Game don't call api related to ad push : useResultUI : " +
                    useResultUI);
            Log.d(TAG, "callback should not be null");
        }
        else
        {
            Log.d(TAG, "setAdPushAgreement : Game call api : useResultUI : " + useResultUI);


            // Login is checked first, then country, as in alertAdPushAgreement.
            if (HSPCore.getInstance().getMemberNo() <= 0)
            {
                Log.i(TAG, "User not login");
                // A logged-out user gets the stored values with code 4105 and nothing is sent.
                callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                        PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                        HSPResult.getResult("PUSH", 4105, "you should login with HSP"));
            }
            else if (!HSPUtil.isCountryThatNeedsAdPushAgreement())
            {
                // In a country that does not need the agreement nothing is sent; stored values
                // come back with code 8200.
                callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                        PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                        HSPResult.getResult("PUSH", 8200, "LanguageCode should be 'ko' to use this function."));
            }
            else
            {
                // ad push arg 가 false 이면 night 의 값도 false 로 처리한다.
                if (!advertisement)
                {
                    Log.d(TAG, "if you select false of ad push, then you should select false of night push");
                    night = false;
                }

                try
                {
                    // PushBroker sends the choice and reports through the same callback; the
                    // stored preferences it returns on exit are what later calls read.
                    PushBroker.getInstance().setAdPushAgreement(advertisement, night, useResultUI, callback);
                } catch (Exception e)
                {
                    // Only exceptions thrown synchronously by PushBroker land here; they become
                    // code 61440 carrying the exception message.
                    callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                            PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                            HSPResult.getResult("PUSH", 61440, e.getMessage()));
                }
            }
        }
    }

    /**
     * 유저 광고성 푸시 수신 정보 가져오기
     *
     * @param callback
     */
    public static void getAdPushAgreement(final HSPAlertAdPushAgreementCB callback)
    {
        if (callback == null)
        {
            Log.d(TAG, "getAdPushAgreement : Game don't call api related to ad push");
            Log.d(TAG, "callback should not be null");
        }
        else
        {
            Log.d(TAG, "getAdPushAgreement : Game call api ");

            // Country is checked before login here, so a logged-out user in such a country gets
            // 8200, not 4105.
            if (!HSPUtil.isCountryThatNeedsAdPushAgreement())
            {
                callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                        PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                        HSPResult.getResult("PUSH", 8200, "LanguageCode should be 'ko' to use this function."));
            }
            else if (HSPCore.getInstance().getMemberNo() <= 0)
            {
                Log.i(TAG, "User not login");
                callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                        PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                        HSPResult.getResult("PUSH", 4105, "you should login with HSP"));
            }
            else
            {
                try
                {
                    // PushBroker fetches the current agreement and answers through callback.
                    PushBroker.getInstance().getAdPushAgreement(callback);
                } catch (Exception e)
                {
                    // A synchronous failure returns stored values with code 61440 and the
                    // exception text.
                    callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
                            PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
                            HSPResult.getResult("PUSH", 61440, e.getMessage()));
                }
            }
        }
    }

    /**
     * Push 메시지를 받을지 설정 여부
     *
     * @return Push 메시지 수신 여부
     */
    public static boolean isEnablePushNotification()
    {
        boolean result = false;

        // Guards against calling before HSPCore is set up; in that case the result stays false and
        // only a warning is logged.
        if ((HSPCore.getInstance() != null) && (HSPCore.getInstance().getConfiguration() != null))
        {
            if (HSPCore.getInstance().getConfiguration().isUsePush())
            {
                SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
                // Defaults to true, so until setPushNotification(false) is stored, push counts as
                // enabled whenever the configuration allows it.
                result = pref.getBoolean("usePush", true);

                Log.i(TAG, "use push :" + result);
            }
            else
            {
                Log.w(TAG, "Configuration usePush is FALSE");
            }
        }
        else
        {
            Log.w(TAG, "HSPCore is not initialized. Call HSPCore.createInstance() first!");
        }

        // False means push is off in the configuration, core is not ready, or the user turned it
        // off.
        return result;
    }

    @Override
    public String toString()
    {
        // Lists every field, including the full content text or image URL.
        return "HSPMessage [MessageNo=" + mMessageNo + ", SenderMemberNo=" + mSenderMemberNo +
                ", ReceiverMemberNo=" + mReceiverMemberNo + ", ContentType=" + mContentType +
                ", Content=" + mContent + ", SendedDate=" + mSendedDate + ", IsSenderAdmin=" +
                mIsSenderAdmin + ", IsReceiverAdmin=" + mIsReceiverAdmin + "]";
    }

    /**
     * Until this runs, listener sets are filled but never called; it adds one handler for pushed
     * messages and one for pushed packets to ServerPushService.
     */
    static void registerMessageHandlers()
    {
        ServerPushService.registerServerPushResponseHandler(new ServerPushMsgHSP13ResponseHandler()
        {
            @Override
            public void receivePacket(final AnsServerPushMsg packet)
            {
                // Builds the message from the pushed info block; unlike loaded messages, its
                // member numbers come directly from info, not from nested sender and receiver
                // records.
                final HSPMessage message = new HSPMessage();
                message.mMessageNo = packet.info.messageNo;
                message.mSenderMemberNo = packet.info.senderMemberNo;
                message.mReceiverMemberNo = packet.info.receiverMemberNo;
                // Same mapping as the loader: byte 1 is TEXT, any other byte is IMAGE.
                message.mContentType =
                        packet.info.messageContentType == HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT.getValue() ?
                                HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT :
                                HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
                message.mContent = packet.info.messageContent;
                message.mSendedDate = CalendarUtil.convertString14ToDate(packet.info.timestamp);
                // Pushed packets have no admin game numbers, so both flags are always false here.
                message.mIsSenderAdmin = false;
                message.mIsReceiverAdmin = false;

                // Built on the push thread; only listener calls move to the UI thread, each with
                // the same message object.
                UiThreadUtil.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Listeners run on the UI thread in registration order while holding the
                        // set's lock. An add or remove from another thread waits until the loop
                        // ends. The loop runs over a copy, so a listener may add or remove
                        // listeners inside its own callback; the change counts from the next
                        // message.
                        synchronized (sReceiveMessageListenerSet)
                        {
                            for (HSPReceiveMessageListener listener : new ArrayList<HSPReceiveMessageListener>(sReceiveMessageListenerSet))
                            {
                                listener.onMessageReceive(message);
                            }
                        }
                    }
                });
            }
        });

        ServerPushService.registerServerPushResponseHandler(new ServerPushPacketHSP13ResponseHandler()
        {
            @Override
            public void receivePacket(final AnsServerPushPacket packet)
            {
                // The boxed byte list is unboxed into a plain array before posting, so listeners
                // get a byte[] of the same length.
                int byteDataSize = packet.packet.size();
                final byte[] byteData = new byte[byteDataSize];
                for (int i = 0; i < byteDataSize; ++i)
                {
                    byteData[i] = packet.packet.get(i);
                }
                // Every listener gets the same array instance, so a change made by one listener is
                // seen by the listeners after it.
                UiThreadUtil.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Same locking and copy rule as the message dispatch: holds the set's lock
                        // and iterates a snapshot.
                        synchronized (sReceivePacketListenerSet)
                        {
                            for (HSPReceivePacketListener listener : new ArrayList<HSPReceivePacketListener>(sReceivePacketListenerSet))
                            {
                                // The game number and type come from the packet, so a listener can
                                // ignore packets meant for another game.
                                listener.onPacketReceive(packet.gameNo, packet.type, packet.sourceMemberNo, byteData);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sent after each successful text or image send; fire-and-forget, with the result only logged.
     */
    private static void sendBipForSendingMessage()
    {
        Map<String, String> parameterMap = new HashMap<String, String>();
        // Fixed parameters for the "memo_reg_bloc" event: path "hsp" and one action per call.
        parameterMap.put("inflw_path", "hsp");
        parameterMap.put("actn_cnt", "1");
        // Each event carries the device's current time, formatted by
        // CalendarUtil.getCurrentDateTimeString14.
        parameterMap.put("rgst_dt", CalendarUtil.getCurrentDateTimeString14());

        // The request goes to HSPBIPService; its outcome never reaches the message send callback,
        // which has already been called.
        HSPBIPService.requestGameMetaInfo("memo_reg_bloc",
                parameterMap,
                new HSPUiHttpResHandler()
                {
                    @Override
                    public void onReceive(Object context, HSPResult result, int statusCode, Object param)
                    {
                        // Only logged, so a failed statistics request has no effect on the message
                        // that was sent.
                        Log.d(TAG, "sendBipForSendingMessage: " + result);
                    }
                });
    }
}
