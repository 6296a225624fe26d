/*
 * Wraps a WebSocket client that asks for the janus-protocol subprotocol, hands each received text
 * frame to the observer as parsed JSON, and sends text only while the socket is open. connect()
 * builds the client and opens it on a background thread. An abnormal close (1006) or an error
 * marks the link down, sets connectType to -1 and starts a 4-second heartbeat on the Android
 * Handler, which retries reconnectBlocking whenever the client is not open. The next onOpen then
 * reports a reconnect rather than a first open. Open and close counts, session ids and QoS strings
 * go to TiPhoneCallBacks on the UI thread.
 */
package com.sytenix.janussdk;

import android.os.Handler;

import com.sytenix.janussdk.plugin.TiPhoneCallBacks;
import com.sytenix.janussdk.utils.JanusBuildConfigManager;
import com.sytenix.janussdk.utils.LogUtils;
import com.sytenix.janussdk.utils.MainThreadUtil;
import com.sytenix.janussdk.utils.TiPhoneNetWorkUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收发消息
 */
public class JanusWebsocketMessenger implements IJanusMessenger {
    /**
     * Set by connect() and cleared by disconnect(); the heartbeat, reconnect and send paths all
     * check it for null.
     */
    private JWebSocketClient client = null;
    private final String uri;
    private final IJanusMessageObserver handler;
    private static final long HEART_BEAT_RATE = 4 * 1000;//每隔4秒进行一次对长连接的心跳检测
    /**
     * Created on the thread that builds this object, so that thread needs a Looper; heartbeat
     * posts run there. disconnect() sets it to null, which stops the heartbeat from rescheduling.
     */
    private Handler mHandler = new Handler();
    private final TiPhoneCallBacks tiPhoneCallBack;
    /**
     * 1 after a normal open, -1 once a close or error has queued a reconnect, 0 after
     * disconnect(); onOpen uses -1 to tell a reconnect apart from a first connection.
     */
    private int connectType = 1;
    private int openSocketCount;//websocket的openSocket 数量
    private int closeSocketCount;//websocket的closeSocket数量
    private final int  reConnectSocketCount = 0;
    /**
     * Compared at the next reconnect's onOpen to decide whether to report -2.
     */
    private String lastNetType = ""; //缓存上次网络状态


    public JanusWebsocketMessenger(String uri, IJanusMessageObserver iJanusMessageObserver, TiPhoneCallBacks tiPhoneCallBacks) {
        this.uri = uri;
        this.handler = iJanusMessageObserver;
        this.tiPhoneCallBack = tiPhoneCallBacks;
    }

    //链接socket
    private void connectSocket(){
        // connectBlocking waits for the handshake, so it runs on its own thread to keep the caller
        // free; client must already be set by connect().
        new Thread()
        {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    LogUtils.i("connect: socket 连接 end");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void onClose(int code, String reason, boolean remote) {
        this.handler.onClose();
    }

    private void onError(Exception exception) {
        this.handler.onError(exception);
    }

    private void onErrorReport(Exception exception) {
        this.handler.onErrorReport(exception);
    }

    private void onMessage(String message) {
        LogUtils.d("wss recv : \n" + message + "\n");
        receivedMessage(message);
    }

    private void onMessageTwo(final String message) {
        LogUtils.d("wss recv : \n" + message + "\n");
        receivedMessage(message);
    }

    //重连websocket
    private void reconnectWs() {
        // Removes any pending heartbeat before retrying; when called from the heartbeat, the
        // heartbeat reposts itself right after, so retries keep coming every 4 seconds.
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
        }

        new Thread() {
            @Override
            public void run() {
                LogUtils.d("webSocket reconnect: 尝试重连 ");
                try {
                    // Skips the retry when there is no context, no client or no network; the next
                    // heartbeat tick tries again.
                    if(handler.getContext() != null && client != null && TiPhoneNetWorkUtil.isNetworkConnected( handler.getContext())) {
                        client.reconnectBlocking();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void connect() {
        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("type", "ws");
        if (JanusBuildConfigManager.isDebug()) {
            LogUtils.i("connect socket 连接 start:" + uri);
        }
        URI uri = URI.create(this.uri);
        // Offers no extensions and requests the janus-protocol subprotocol in the handshake.
        Draft_6455 draft_6455 = new Draft_6455(Collections.emptyList(), Collections.<IProtocol>singletonList(new Protocol("janus-protocol")));
        client = new JWebSocketClient(uri, draft_6455) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                super.onOpen(serverHandshake);
                String netType = TiPhoneNetWorkUtil.getInstance(handler.getContext()).GetNetworkType();
                LogUtils.i("connect socket 网络类型:" +TiPhoneNetWorkUtil.getInstance(handler.getContext()).GetNetworkType());
                // Counts every successful open, first or reconnect, for the figures sent by
                // getMediaStat.
                openSocketCount++;
                handler.socketReConnectSuccess(1);//websocket在线
                // connectType is -1 only after reconnectWebsocket ran; then the observer gets
                // checkEnableReConnectIce instead of onOpen, plus -2 if the network type differs
                // from the one saved at the last open.
                if(connectType != -1) {
                    LogUtils.i("onOpen: websocket连接成功");

                    handler.onOpen();
                }else {

                    LogUtils.i("webSocket reconnect： 重连成功");
                    connectType = 1;
                    if (!netType.equals(lastNetType)) {
                        handler.socketReConnectSuccess(-2);//网络类型已变化
                    }
                    handler.checkEnableReConnectIce();
                }
                lastNetType = netType;

            }

            @Override
            public void onMessage(String message) {
                onMessageTwo(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                LogUtils.i("WebSocket closed." + "\ncode: " + code + "\nreason: " + reason + "\nis close by remote: " + remote);
                // Only 1006 (closed with no close frame) starts the reconnect path; any other
                // code, such as a normal close, just logs.
                switch (code) {
                    //异常断链时返回此状态码
                    case 1006:
                        LogUtils.d("Socket closed for some reason" + reason);
                        reconnectWebsocket();

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                // A null exception is ignored, with no report and no reconnect.
                if (e == null) {
                    return;
                }
                LogUtils.d("Socket closed for some reason" + e.getMessage());
                LogUtils.e("SOCKET EX " + e.getMessage());

                //转成日志字符串
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                printWriter.flush();
                JanusWebsocketMessenger.this.onErrorReport(e);

                reconnectWebsocket();
            }

            // Marks the link down (-1 to the observer), counts the close and schedules the
            // heartbeat 4 seconds later; the actual reconnect happens in heartBeatRunnable.
            private void reconnectWebsocket() {
                handler.socketReConnectSuccess(-1);//websocket掉线
                closeSocketCount++;	                    //socket关闭数量自增
                connectType = -1;
                if (mHandler != null) {
                    mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE); //每隔一定的时间，对长连接进行一次心跳检测
                }
            }
        };
        //连接socket
        connectSocket();
    }

    @Override
    public void disconnect() {
        // Acts only when a client exists, so a second call does nothing. Setting mHandler to null
        // ends the heartbeat loop, and connectType 0 makes a later onOpen count as a first
        // connection.
        if (client != null) {
            client.close();
            client = null;
            connectType = 0;
            mHandler = null;
            // Calls the outer onClose, which only notifies the observer; the code and reason given
            // here are not passed on.
            onClose(-1, "unknown", true);
        }
    }

    @Override
    public void getKeepAliveTime(final String time) {
        if (tiPhoneCallBack != null) {
            // Posted to the UI thread because these calls can arrive on the WebSocket or heartbeat
            // thread.
            MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    tiPhoneCallBack.onParamsMessage("keepAliveTime", time);
                }
            });
        }
    }

    @Override
    public void getMediaStat(final String stat) {
        if (tiPhoneCallBack != null) {
            try {
                // Example: after one open and one 1006 close the JSON holds reConnectSocketCount
                // 0, closeSocketCount 1, openSocketCount 1 and the given stat string.
                final JSONObject jsonObject = new JSONObject();
                //这个重连次数不会增加
                jsonObject.put("reConnectSocketCount", reConnectSocketCount);
                jsonObject.put("closeSocketCount", closeSocketCount);
                jsonObject.put("openSocketCount", openSocketCount);
                jsonObject.put("mediaStat", stat);

                MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        tiPhoneCallBack.onParamsMessage("mediaStatInfo", jsonObject.toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getSession(final BigInteger sessionId) {
        if (tiPhoneCallBack != null) {
            MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // sessionId must be non-null; toString gives its decimal form.
                    tiPhoneCallBack.onParamsMessage("createdSession", sessionId.toString());
                }
            });
        }
    }


    /**
     * 接收到websocket信息
     */
    @Override
    public void receivedMessage(String message) {
        try {
            // A parse failure or any exception thrown by the observer is logged and sent to the
            // observer's onError, and the message is dropped.
            JSONObject jsonObject = new JSONObject(message);
            this.handler.receivedNewMessage(jsonObject);
        } catch (Exception e) {
            LogUtils.e(e);//日志打印堆栈
            onError(e);
        }
    }

    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // A missing or not-open client triggers a retry; reconnectWs itself does nothing while
            // client is null.
            if (client == null) {
                client = null;
                reconnectWs();
            } else if (!client.isOpen()) {
                //如果client已关闭，及client不在open状态就重连
                reconnectWs();
            }

            // The loop stops only when mHandler is null, after disconnect(); once the socket is
            // open again each tick just passes the checks above and reposts.
            if (mHandler != null) {
                //每隔一定的时间，对长连接进行一次心跳检测
                mHandler.postDelayed(this, HEART_BEAT_RATE);
            }
        }
    };

    @Override
    public void sendMediaQos(final String msg) {
        if (tiPhoneCallBack != null) {
            MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // msg must be non-null. The two known values are forwarded under their own
                    // key, and any other text goes under mediaStatQosCommon.
                    if (msg.equals("mediaStatQosGood")) {

                        tiPhoneCallBack.onParamsMessage("mediaStatQosGood", msg);
                    } else if (msg.equals("mediaStatQosBad")) {
                        tiPhoneCallBack.onParamsMessage("mediaStatQosBad", msg);

                    } else {

                        tiPhoneCallBack.onParamsMessage("mediaStatQosCommon", msg);
                    }
                }
            });

        }
    }

    @Override
    public void sendMessage(String message) {
        // Reads the field once so a concurrent disconnect() cannot null it between the check and
        // the send; on a missing or closed socket the message is logged and dropped, never queued.
        JWebSocketClient socketClient = this.client;
        if (socketClient == null || !socketClient.isOpen()) {
            LogUtils.e("wss send fail:\n" + message + "\n");
            return;
        }
        socketClient.send(message);
        LogUtils.d("wss send ok: \n" + message + "\n");
    }

    @Override
    public void sendMessage(String message, BigInteger sessionId) {
        sendMessage(message);
    }

    @Override
    public void sendMessage(String message, BigInteger sessionId, BigInteger handleId) {
        sendMessage(message);
    }
}
