package com.sytenix.janussdk.plugin;

import android.content.Context;
import android.os.Handler;
import android.util.ArrayMap;

import com.sytenix.janussdk.JWebSocketClient;
import com.sytenix.janussdk.utils.LogUtils;
import com.sytenix.janussdk.utils.MainThreadUtil;
import com.sytenix.janussdk.utils.TiPhoneNetWorkUtil;

import java.net.URI;
import java.util.Map;

import org.java_websocket.handshake.ServerHandshake;

/**
 * @desc 呼叫中心socket连接类
 *
 */
public class IncomingWebSocketMessenger {
    private final Context mContext;
    private final String uri;
    private final IIncomingMessageListener IIncomingMessageListener;
    private final String enterpriseId;
    private final String cno;
    private final String bindTel;
    private final String cookieName;
    private final String cookieValue;
    private int connectType = -1;
    private JWebSocketClient client;
    private Handler mHandler = new Handler();
    private static final long HEART_BEAT_RATE = 3 * 1000; // 3s when disconnected
    private Thread keep_alive;

    /**
     * 构造方法
     * @param context 上下文
     * @param uri socket地址
     * @param IIncomingMessageListener 返回监听
     * @param enterpriseId 企业id
     * @param cno cno
     * @param bindTel 绑定号码
     * @param cookieName cookieName
     * @param cookieValue cookieValue
     */
    public IncomingWebSocketMessenger(Context context, String uri, IIncomingMessageListener IIncomingMessageListener, String enterpriseId, String cno, String bindTel, String cookieName, String cookieValue) {
        mContext = context;
        this.uri = uri;
        this.IIncomingMessageListener = IIncomingMessageListener;
        this.enterpriseId = enterpriseId;
        this.cno = cno;
        this.bindTel = bindTel;
        this.cookieName= cookieName;
        this.cookieValue= cookieValue;
    }

    //心跳检测socket连接是否断开
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override public void run() {
            if (client == null) {
                client = null;
                reconnectWs();
            } else if (!client.isOpen()) {
                reconnectWs();
            }
            if (mHandler != null)
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * 连接socket
     */
    private void connectSocket() {
        new Thread() {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                    LogUtils.i("IncomingWebSocketMessenger connect end");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 处理返回的数据
     * @param message message
     */
    private void parseData(final String message) {
        if(message.contains("CONNECTED")){
            this.client.send("[\"SUBSCRIBE\\nid:sub-0\\ndestination:/user/agent\\n\\n\\u0000\"]");
            String body = "{\"type\":\"login\",\"enterpriseId\":" + enterpriseId + ",\"cno\":\"" + cno + "\",\"loginStatus\":\"1\",\"bindTel\":\"" + bindTel + "\",\"bindType\":1,\"webSocketUrl\":\"https://ws-bj.example\",\"loginType\":1,\"chatLimitNumber\":10,\"chatLoginStatus\":\"1\"}";
            final String str = "[\"SEND\\ndestination:/app/agent/handle/login\\ncontent-length:" + body.length() + "\\n\\n" + body.replace("\"", "\\\"") + "\\u0000\"]";
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        //client已关闭时不再发送
                        if (client != null && client.isOpen()) {
                            LogUtils.i("IncomingWebSocketMessenger str=" + str);
                            client.send(str);
                        } else {
                            LogUtils.i("IncomingWebSocketMessenger onMessage: WebSocket client would not send anything.");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }else{
            if(message.contains("reqType\\\":\\\"login\\\"")){
                if(message.contains("{\\\"code\\\":0")){
                    MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            IIncomingMessageListener.onMessage("登陆成功");
                        }
                    });
                }else{
                    MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            IIncomingMessageListener.onError(message);
                            logoutWebSocket();
                        }
                    });
                }
            }else{
                if(message.contains("event\\\":\\\"kickout\\") || message.contains("action\\\":\\\"offline\\")){
                    MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            IIncomingMessageListener.onWebSocketMessage(message);
                            logoutWebSocket();
                        }
                    });
                }
            }
        }
    }

    /**
     * 重连socket
     */
    private void reconnectWs() {
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
        }
        new Thread() {
            @Override
            public void run() {
                LogUtils.d("IncomingWebSocketMessenger webSocket reconnect: 尝试重连 ");
                if (mContext != null && client != null && TiPhoneNetWorkUtil.isNetworkConnected(mContext)) {
                    try {
                        client.reconnectBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 释放连接状态
     */
    private void release(){
        client=null;
        connectType=-1;
        mHandler=null;
        keep_alive=null;
    }

    /**
     * 开始订阅
     */
    private void startSubscription() {

        if (client == null || !client.isOpen()) {
            LogUtils.i("startSubscription:WebSocket are closed,can't start subscript!");
            return;
        }

        String start = "[\"CONNECT\\naccept-version:1.1,1.0\\nheart-beat:10000,10000\\n\\n\\u0000\"]";

        client.send(start);
    }

    /**
     * 建立连接
     */
    public void connect() {
        connectType = 0;//连接中
        LogUtils.i("IncomingWebSocketMessenger connect start: " + uri);
        URI socketUri = URI.create(uri);
        //建立cookie
        Map<String, String> httpHeaders = new ArrayMap<>();
        if (!cookieName.isEmpty() && !cookieValue.isEmpty()) {
            httpHeaders.put("Cookie", cookieName + "=" + cookieValue);
        }
        client = new JWebSocketClient(socketUri,httpHeaders) {
            @Override
            public void onMessage(String message) {
                LogUtils.i("IncomingWebSocketMessenger onMessage: "+message);
                //client已关闭时不再解析
                if (client==null) {
                    LogUtils.i("IncomingWebSocketMessenger onMessage: WebSocket client are closed,message will not parse!!!");
                } else {
                    //处理消息
                    parseData(message);
                }
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                LogUtils.i(" IncomingWebSocketMessenger webSocket reconnect： 连接成功");
                connectType = 1;
                startSubscription();
                startKeepAlive();
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                release();
                LogUtils.i("IncomingWebSocketMessenger onClose code："+code+"  reason:"+reason);
            }

            @Override
            public void onError(Exception ex) {
                if (ex != null) {
                    LogUtils.i("IncomingWebSocketMessenger onError: "+ex);
                    if (mHandler != null) {
                        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                    }
                    if(IIncomingMessageListener!=null){
                        IIncomingMessageListener.onError("web client connect error");
                    }
                }
            }
        };
        connectSocket();
    }

    /**
     * 获取连接状态
     * @return 连接状态
     */
    public int getConnectType() {
        return connectType;
    }

    /**
     * 登出
     */
    public void logoutWebSocket() {
        if (client != null) {
            client.close();
            release();
        }
    }

    /**
     * 保持连接
     */
    public void startKeepAlive(){
        keep_alive = new Thread(new Runnable() {
            public void run() {
                Thread thisThread = Thread.currentThread();
                while (keep_alive == thisThread) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        LogUtils.e(e);
                    }
                    if(connectType==1) {
                        String str = "[\"SEND\\ndestination:/app/agent/handle/ping\\ncontent-length:" + (60 + cno.length() - 1) + "\\n\\n{\\\"type\\\":\\\"ping\\\",\\\"enterpriseId\\\":" + enterpriseId + ",\\\"cno\\\":\\\"" + cno + "\\\",\\\"echo\\\":true}\\u0000\"]";
                        //client已关闭时不再发送
                        if (client != null && client.isOpen()) {
                            client.send(str);
                        } else {
                            LogUtils.i("IncomingWebSocketMessenger onMessage: WebSocket client would not send anything.");
                        }
                    }else{
                        break;
                    }
                }
            }
        });
        keep_alive.start();
    }
}
