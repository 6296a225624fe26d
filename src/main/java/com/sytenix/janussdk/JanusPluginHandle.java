/*
 * Runs one Janus plugin handle's WebRTC audio session on Android. It owns a PeerConnectionFactory
 * built in the constructor, creates the peer connection and local audio track, negotiates offers
 * and answers, relays ICE candidates to the server and grades receive quality from stats.
 * createOffer and createAnswer both run prepareWebRtc on an AsyncTask; the first call builds the
 * stream and the connection in streamsDone, then either applies the remote JSEP (whose successful
 * set triggers an answer) or creates an offer, and WebRtcObserver.onCreateSuccess passes the
 * result to onLocalSdp or onReLocalSdp, which hand it to the caller's onSuccess. A server re-ICE
 * status of -1, set when the connection drops without a hangup, switches negotiation to ICE
 * restart; hangUp tears everything down on the UI thread and leaves the handle unable to negotiate
 * again.
 */
package com.sytenix.janussdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sytenix.janussdk.bean.TiPhoneLoginInfoBean;
import com.sytenix.janussdk.plugin.IJanusPluginCallbacks;
import com.sytenix.janussdk.transaction.IPluginHandleSendMessageCallbacks;
import com.sytenix.janussdk.utils.LogUtils;
import com.sytenix.janussdk.utils.MainThreadUtil;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.DtmfSender;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Also acts as the stats callback: getSdkStat passes this object to getStats, and onStatsDelivered
 * feeds checkRTCNetQuality.
 */
public class JanusPluginHandle implements RTCStatsCollectorCallback {

    /**
     * Id given to the local audio track; the stream id used when the track is added to the
     * connection is the separate "ARDAMS".
     */
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";

    private final Context mContext;

    private final boolean bNeedAllStat = true;

    private final JanusServer server;

    public final JanusSupportedPluginPackages plugin;

    /**
     * Janus handle id; every trickle, hangup and plugin message this class sends through server is
     * addressed with it.
     */
    public final BigInteger id;

    /**
     * Built once in the constructor and set to null only by hangUp; prepareWebRtc and
     * AsyncHandleRemoteJsep test for null to detect a hung-up handle.
     */
    private PeerConnectionFactory sessionFactory = null;

    private final IJanusPluginCallbacks callbacks;

    private boolean started = false;

    private MediaStream myStream = null;

    private MediaStream remoteStream = null;

    /**
     * Local description created by this handle. Besides holding the SDP to send, a non-null value
     * tells WebRtcObserver.onSetSuccess that no further answer has to be created.
     */
    private SessionDescription mySdp = null;

    private PeerConnection pc = null;

    private DataChannel dataChannel = null;

    /**
     * Whether candidates are sent one by one; replaced by the caller's choice (null meaning false)
     * when the connection is first prepared, and set back to true by hangUp.
     */
    private boolean trickle = true;

    /**
     * Read in onLocalSdp together with trickle; while both are false the SDP is held back there.
     */
    private boolean iceDone = false;

    /**
     * Set once an SDP has been passed to the caller's onSuccess; onLocalSdp and sendSdp skip
     * sending while it is true, and hangUp clears it.
     */
    private boolean sdpSent = false;

    /**
     * Kept so hangUp can dispose it; created only when the media asks to send audio.
     */
    private AudioSource audioSource;

    private final EglBase eglBase;

    // 数据监控
    private final double lostPacketRateMin = 0.005;
    /**
     * Loss thresholds for checkRTCNetQuality: a rate below the 0.005 minimum can count as good, a
     * rate above the 0.03 maximum is bad, and anything between is common.
     */
    private final double lostPacketRateMax = 0.03;

    /**
     * Thresholds compared with relativePacketArrivalDelay in the same way: under 150 may be good,
     * over 200 is bad.
     */
    private final int currentDelayMsMin = 150;
    private final int currentDelayMsMax = 200;

    /**
     * A single jitter threshold: good needs jitter below it and bad needs jitter above it, so a
     * jitter of exactly 0.03 never decides the grade.
     */
    private final double currentjitterReceivedValue = 0.03;

    /**
     * Cumulative receive counts from the previous stats report, used as the baseline for the next
     * loss-rate delta.
     */
    private BigInteger recvPacketCount = BigInteger.valueOf(0);
    private BigInteger recvPacketLostCount = BigInteger.valueOf(0);

    /**
     * Time of the previous stats sample. It starts at construction, so a first report within six
     * seconds is measured against zero counts.
     */
    private long lastTimeStamp = System.currentTimeMillis();

    /**
     * Last reported inbound jitter and track arrival delay; both keep their old values when a
     * later report lacks them.
     */
    private double recvJitter = 0;

    private double relativePacketArrivalDelay = 0;

    /**
     * Builds the handle's factory with the shared EGL context for the video codecs and a Java
     * audio device module; no peer connection exists until createOffer or createAnswer runs.
     */
    public JanusPluginHandle(JanusServer server, JanusSupportedPluginPackages plugin, BigInteger handleId,
                             IJanusPluginCallbacks callbacks, Context context, EglBase eglBase) {
        this.server = server;
        this.plugin = plugin;
        this.eglBase = eglBase;
        this.mContext = context;
        this.id = handleId;
        this.callbacks = callbacks;
        final PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // The two true flags turn on the Intel VP8 encoder and H.264 High Profile support.
        final DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true);

        final DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());

        AudioDeviceModule adm = createJavaAudioDevice();

        sessionFactory = PeerConnectionFactory
                .builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();

        // The factory has taken the module by this point, so the handle releases it at once and
        // keeps no reference to it.
        adm.release();

        LogUtils.d("init PeerConnectionFactory finish");
    }

    /**
     * Grades reception from the packet counts since the previous sample and sends one of three
     * quality strings to the server. Example: the baseline is 1000 received and 5 lost, and the
     * new report has 1400 and 6, so the rate is 1/400 = 0.0025; with a delay of 100 and a jitter
     * of 0.01 the grade is good. With 1400 and 25 the rate is 0.05, which is bad; a rate of 0.01
     * with low delay and jitter is common.
     */
    private void checkRTCNetQuality(BigInteger recvPacketCount, BigInteger recvPacketLostCount) {
        long timeStamp = System.currentTimeMillis();

        // Samples more than 6000 ms apart are not compared: the counts are only stored as the new
        // baseline and nothing is sent.
        boolean bReliableWebStat = ((timeStamp - lastTimeStamp) <= 6000);

        if (!bReliableWebStat) {
            this.recvPacketCount = recvPacketCount;
            this.recvPacketLostCount = recvPacketLostCount;
            lastTimeStamp = timeStamp;
            return;
        }

        double lostRate;

        // The BigInteger deltas are turned into doubles through their decimal text.
        double packDeltaCount = Double.parseDouble(recvPacketCount.subtract(this.recvPacketCount).toString());

        double lostDeltaCount = Double.parseDouble(recvPacketLostCount.subtract(this.recvPacketLostCount).toString());

        // Dividing doubles by zero gives NaN or infinity instead of throwing, and the check below
        // replaces that case with 0.
        lostRate = lostDeltaCount / packDeltaCount;

        if (packDeltaCount == 0) {
            lostRate = 0.0;
        }

        // The baseline moves forward only after the deltas have been taken.
        this.recvPacketCount = recvPacketCount;
        this.recvPacketLostCount = recvPacketLostCount;
        lastTimeStamp = timeStamp;

        // Good needs all three measures under their lower limits, while bad needs only one of them
        // over its upper limit.
        if (lostRate < lostPacketRateMin &&
                relativePacketArrivalDelay < currentDelayMsMin &&
                recvJitter < currentjitterReceivedValue
        ) {
            server.sendMediaQos("mediaStatQosGood");
        } else if (lostRate > lostPacketRateMax ||
                relativePacketArrivalDelay > currentDelayMsMax ||
                recvJitter > currentjitterReceivedValue
        ) {
            server.sendMediaQos("mediaStatQosBad");
        } else {
            server.sendMediaQos("mediaStatQosCommon");
        }
    }

    /**
     * Walks the camera names from a Camera1 enumerator created with texture capture off, and
     * returns a capturer for the first camera facing the requested way whose creation succeeds, or
     * null if none does. No event handler is attached.
     */
    private VideoCapturer createCameraCapturer(boolean useFrontCamera) {
        final Camera1Enumerator enumerator = new Camera1Enumerator(false);

        for (String deviceName : enumerator.getDeviceNames()) {
            if (useFrontCamera ? enumerator.isFrontFacing(deviceName) : enumerator.isBackFacing(deviceName)) {
                CameraVideoCapturer cameraVideoCapturer = enumerator.createCapturer(deviceName, null);
                if (cameraVideoCapturer != null) {
                    return cameraVideoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Builds the audio device module with hardware echo cancellation and noise suppression
     * requested; recording and playback errors are only logged and are not passed to any callback.
     */
    private AudioDeviceModule createJavaAudioDevice() {
        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.i("", "onWebRtcAudioRecordInitError : " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.i("", "onWebRtcAudioRecordStartError :  " + errorCode + ". " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.i("", "onWebRtcAudioRecordError : " + errorMessage);
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Log.i("", "onWebRtcAudioTrackInitError : " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.i("", "onWebRtcAudioTrackStartError :  " + errorCode + ". " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Log.i("", "onWebRtcAudioTrackError : " + errorMessage);
            }
        };

        // Create an AudioDeviceModule
        return JavaAudioDeviceModule.builder(mContext)
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }

    /**
     * Starts creating a local description, with constraints built from the media settings and the
     * server's re-ICE state; the result arrives later in WebRtcObserver.onCreateSuccess, tagged
     * with the observer's name. Without a connection it does nothing and reports no error.
     */
    private void createSdpInternal(IPluginHandleWebRTCCallbacks callbacks, Boolean iceRestart) {
        MediaConstraints sdpConstraints = new MediaConstraints();

        // Optional key that allows DTLS-SRTP key agreement.
        sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        if (callbacks.getMedia().getRecvAudio()) {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        }

        // A status of -1 marks a dropped connection that is being recovered, so fresh ICE
        // credentials are requested.
        if (server.getReIceStatus() == -1) {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        }

        if (pc != null) {
            // true creates an offer, false an answer
            if (!iceRestart) {
                // onSetSuccess passes false here after a remote description is applied, which is
                // how an incoming offer gets answered.
                pc.createAnswer(new WebRtcObserver(callbacks, "createAnswer"), sdpConstraints);
            } else {
                pc.createOffer(new WebRtcObserver(callbacks, "createOffer"), sdpConstraints);
            }
        }
    }

    /**
     * Returns the DTMF sender of the first connection sender that has a track and offers one;
     * returns null when there is no connection or no sender qualifies.
     */
    private DtmfSender getRtpSender() {

        if (this.pc == null) return null;

        for (RtpSender sender : pc.getSenders()) {
            if (sender.track() == null) continue;
            if (sender.dtmf() != null) {
                return sender.dtmf();
            }
        }
        return null;
    }

    /**
     * Handles a newly created description on the normal path: the first one is stored and set as
     * local, and it is sent to the caller at most once per negotiation.
     */
    private void onLocalSdp(final SessionDescription offer, IPluginHandleWebRTCCallbacks callbacks) {

        if (this.pc == null) {
            return;
        }

        // Storing mySdp before setLocalDescription matters, because that call's onSetSuccess then
        // finds a non-null mySdp and does not create another answer. Later descriptions are
        // neither stored nor set here.
        if (this.mySdp == null) {
            this.mySdp = offer;
            try {
                pc.setLocalDescription(new WebRtcObserver(callbacks, "setLocalDescription"), offer);
            } catch (Exception exception) {
                LogUtils.e(exception);
            }
        }

        // With trickle off the SDP is held back here; onIceGatheringChange sends it through
        // sendSdp once gathering completes.
        if (!iceDone && !trickle) {
            return;
        }

        if (sdpSent) return;

        try {
            // The SDP is marked as sent before the JSON is built, so a JSON failure still blocks a
            // later resend and goes to onCallbackError instead.
            sdpSent = true;
            JSONObject sdp = new JSONObject();
            sdp.put("sdp", mySdp.description);
            sdp.put("type", mySdp.type.canonicalForm());
            callbacks.onSuccess(sdp);
        } catch (JSONException caught) {
            LogUtils.e(caught);
            callbacks.onCallbackError("janus_server_plugin_handle", caught.getMessage());
        }
    }

    private void onLocalStream(MediaStream stream) {
        this.callbacks.onLocalStream(stream);
    }

    /**
     * ICE-restart counterpart of onLocalSdp, chosen when the server's re-ICE status is -1. It
     * always sets the new description as local, replaces mySdp and sends it, ignoring sdpSent and
     * the trickle setting.
     */
    private void onReLocalSdp(final SessionDescription offer, IPluginHandleWebRTCCallbacks callbacks) {

        if (this.pc == null) return;

        try {
            LogUtils.i("onReLocalSdp: ");
            pc.setLocalDescription(new WebRtcObserver(callbacks, "setLocalDescription"), offer);
        } catch (Exception exception) {
            LogUtils.e(exception);
        }

        this.mySdp = offer;

        try {
            sdpSent = true;
            JSONObject sdp = new JSONObject();
            sdp.put("sdp", mySdp.description);
            sdp.put("type", mySdp.type.canonicalForm());
            callbacks.onSuccess(sdp);
        } catch (JSONException caught) {
            LogUtils.e(caught);
            callbacks.onCallbackError("janus_server_plugin_handle", caught.getMessage());
        }
    }

    private void onRemoteStream(MediaStream stream) {
        this.callbacks.onRemoteStream(stream);
    }

    /**
     * Runs on the AsyncTask thread. The first call builds the local audio stream and continues in
     * streamsDone; later calls reuse the connection and either start a new offer, when no JSEP is
     * given, or apply the given remote JSEP.
     */
    private synchronized void prepareWebRtc(IPluginHandleWebRTCCallbacks callbacks) {
        // After hangUp the factory is gone, so nothing is built.
        if (sessionFactory == null) {
            callbacks.onCallbackError(
                    "janus_server_plugin_handle",
                    "WebRtc PeerFactory is not initialized. Please call initializeMediaContext");
            return;
        }
        if (this.pc == null) {

            // Callers may leave trickle unset; null means full-SDP mode.
            this.trickle = callbacks.getTrickle() != null ? callbacks.getTrickle() : false;

            AudioTrack localAudioTrack = null;

            // Audio is the only local media. With sendAudio off no track or stream is made and
            // myStream stays null.
            if (callbacks.getMedia().getSendAudio()) {
                MediaConstraints audioMediaConstraints = new MediaConstraints();
                TiPhoneLoginInfoBean.AudioParamsBean audioParamsBean = server.getAudioParamsBean();

                // Without server audio parameters, echo cancellation, the high-pass filter and
                // noise suppression are off and only gain control is on; otherwise each value is
                // taken from the server as given.
                if (audioParamsBean == null) {
                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));

                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));

                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));

                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
                } else {

                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googEchoCancellation", audioParamsBean.getGoogEchoCancellation()));

                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googAutoGainControl", audioParamsBean.getGoogAutoGainControl()));

                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googHighpassFilter", audioParamsBean.getGoogHighpassFilter()));

                    audioMediaConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googNoiseSuppression", audioParamsBean.getGoogNoiseSuppression()));
                }

                audioSource = sessionFactory.createAudioSource(audioMediaConstraints);


                localAudioTrack = sessionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            }

            MediaStream stream = null;
            if (localAudioTrack != null) {
                // The stream only groups the track for onLocalStream; streamsDone adds the track
                // itself to the connection under stream id "ARDAMS".
                stream = sessionFactory.createLocalMediaStream("1234");
                stream.addTrack(localAudioTrack);
            }
            this.myStream = stream;

            if (myStream != null) {
                onLocalStream(myStream);
            }

            this.streamsDone(callbacks);
        } else {
            // The connection already exists here, so with no JSEP this call renegotiates by
            // creating a fresh offer through createSdpInternal.
            if (callbacks.getJsep() == null) {
                this.createSdpInternal(callbacks, true);
            } else {
                try {
                    JSONObject jsep = callbacks.getJsep();
                    String sdpString = jsep.getString("sdp");
                    SessionDescription.Type t = SessionDescription.Type.fromCanonicalForm(jsep.getString("type"));
                    SessionDescription sdp = new SessionDescription(t, sdpString);
                    this.pc.setRemoteDescription(new WebRtcObserver(callbacks, "setRemoteDescription2"), sdp);
                } catch (JSONException caught) {
                    // Parse errors are only logged here and the caller gets no error callback,
                    // unlike in streamsDone.
                    LogUtils.e(caught);
                }
            }
        }
    }

    // 发送自己的 SDP
    private void sendSdp(final IPluginHandleWebRTCCallbacks callbacks) {
        // Sends the complete local SDP in non-trickle mode. It acts only once a local description
        // has been created, re-reads that description from the connection so the gathered
        // candidates are included, and sends at most once, guarded by sdpSent.
        if (mySdp != null) {
            mySdp = pc.getLocalDescription();
            if (!sdpSent) {
                sdpSent = true;
                try {
                    final JSONObject sdp = new JSONObject();
                    sdp.put("sdp", mySdp.description);
                    sdp.put("type", mySdp.type.canonicalForm());
                    callbacks.onSuccess(sdp);
                } catch (JSONException caught) {
                    LogUtils.e(caught);
                    callbacks.onCallbackError("janus_server_plugin_handle", caught.getMessage());
                }
            }
        }
    }

    // 发送 trickle 请求 给janus
    private void sendTrickleCandidate(IceCandidate candidate) {
        // Sends one candidate, or the end-of-candidates marker when given null, as a trickle
        // message addressed with this handle's id.
        try {
            JSONObject candidateJSON = new JSONObject();
            JSONObject candidateObject = new JSONObject();
            if (candidate != null) {
                // Candidates whose text contains "relay" past its first character are not sent;
                // "typ relay" candidates fall into this case.
                if (candidate.sdp.indexOf("relay") > 0) return;

                candidateObject.put("candidate", candidate.sdp);
                candidateObject.put("sdpMid", candidate.sdpMid);
                candidateObject.put("sdpMLineIndex", candidate.sdpMLineIndex);
                candidateJSON.put("candidate", candidateObject);
                this.server.sendMessage(candidateJSON, JanusMessageType.trickle, this.id);
            } else {
                // null marks the end of gathering: the server gets a completed marker, and a stats
                // request follows now that the candidates are done.
                candidateObject.put("completed", true);
                candidateJSON.put("candidate", candidateObject);
                this.server.sendMessage(candidateJSON, JanusMessageType.trickle, this.id);
                getSdkStat();
            }
        } catch (JSONException caught) {
            LogUtils.e(caught);
            caught.printStackTrace();
        }
    }

    /**
     * Creates the peer connection and starts negotiation; runs inside prepareWebRtc after the
     * local stream exists.
     */
    private void streamsDone(IPluginHandleWebRTCCallbacks callbacks) {
        LogUtils.e(server.getIceServers());
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(server.getIceServers());

        // TCP candidates are off, all media is bundled on one transport with RTCP multiplexed,
        // candidates are gathered once, the certificate is ECDSA and the SDP uses Unified Plan.
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA;

        rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        // No connection is created while the re-ICE status is -1.
        if (server.getReIceStatus() != -1) {
            this.pc = sessionFactory.createPeerConnection(rtcConfiguration, new WebRtcObserver(callbacks, "Create PeerConnection"));

        }
        if (this.myStream != null && this.pc != null) {
            if(callbacks.getMedia().getSendAudio()){
                // Only the first audio track is added, under stream id "ARDAMS".
                this.pc.addTrack(myStream.audioTracks.get(0), Collections.singletonList("ARDAMS"));
            }
        }

        // With a remote JSEP the offer is applied first and onSetSuccess then creates the answer;
        // without one an offer is created directly.
        if (callbacks.getJsep() != null) {
            try {
                JSONObject jsep = callbacks.getJsep();
                String sdpString = jsep.getString("sdp");
                SessionDescription.Type t = SessionDescription.Type.fromCanonicalForm(jsep.getString("type"));
                SessionDescription sdp = new SessionDescription(t, sdpString);
                pc.setRemoteDescription(new WebRtcObserver(callbacks, "setRemoteDescription"), sdp);
            } catch (Exception caught) {
                LogUtils.e(caught);
                callbacks.onCallbackError("janus_server_plugin_handle", caught.getMessage());
            }
        } else {
            this.createSdpInternal(callbacks, true);
        }
    }

    /**
     * createAnswer and createOffer run the same preparation off the UI thread; which description
     * gets made depends only on whether the callbacks carry a JSEP.
     */
    public void createAnswer(IPluginHandleWebRTCCallbacks callbacks) {
        new AsyncPrepareWebRtc().execute(callbacks);
    }

    public void createOffer(IPluginHandleWebRTCCallbacks callbacks) {
        new AsyncPrepareWebRtc().execute(callbacks);
    }

    /**
     * Tells the server to hang up this handle before local media is torn down; the message is sent
     * even when there is nothing local to close.
     */
    public void detach() {
        if (this.server != null) {
            JSONObject payload = new JSONObject();
            this.server.sendMessage(payload, JanusMessageType.hangup, this.id);
        }
        hangUp();
    }

    /**
     * Results come back asynchronously in onStatsDelivered; without a connection nothing happens.
     */
    public void getSdkStat() {
        if (pc != null) {
            pc.getStats(this);
        }
    }

    /**
     * Applies a remote JSEP to an existing connection off the UI thread; it never creates a
     * connection.
     */
    public void handleRemoteJsep(IPluginHandleWebRTCCallbacks callbacks) {
        new AsyncHandleRemoteJsep().execute(callbacks);
    }

    /**
     * Runs on the UI thread. The peer connection and audio source are disposed before the factory
     * that created them, then all negotiation flags are reset. After this the factory is null, so
     * handleRemoteJsep, createOffer and createAnswer report the not-initialized error.
     */
    public void hangUp() {
        LogUtils.e("hangup start");
        MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Held against prepareWebRtc on the background thread, so neither sees the other's half-done state.
                synchronized (JanusPluginHandle.this) {
                    if (pc != null) {
                        pc.close();
                        pc.dispose();
                        pc = null;
                    }

                    if (myStream != null) {
                        myStream.dispose();
                    }

                    if (audioSource != null) {
                        audioSource.dispose();
                        audioSource = null;
                    }

                    if (sessionFactory != null) {
                        sessionFactory.dispose();
                        sessionFactory = null;
                    }

                    if (dataChannel != null) {
                        dataChannel.dispose();
                        dataChannel = null;
                    }

                    myStream = null;
                    started = false;
                    mySdp = null;
                    trickle = true;
                    iceDone = false;
                    sdpSent = false;

                    // These are static calls, so they stop the process-wide WebRTC tracer and not
                    // only this handle's.
                    PeerConnectionFactory.stopInternalTracingCapture();
                    PeerConnectionFactory.shutdownInternalTracer();

                    LogUtils.e("hangup end");
                }
            }
        });
    }

    /**
     * Plays the tones through the first sender able to insert DTMF; duration and gap are in
     * milliseconds as WebRTC's DtmfSender defines them. Without such a sender the request is only
     * logged and the caller gets no error.
     */
    public void insertDtmf(String tones, int duration, int gap) {
        final DtmfSender dtmfSender = getRtpSender();
        if (dtmfSender != null && dtmfSender.canInsertDtmf()) {
            LogUtils.d("%s,%s,%s", tones, duration, gap);
            dtmfSender.insertDtmf(tones, duration, gap);
        } else {
            LogUtils.d("无 dtmfsender");
        }
    }

    /**
     * These methods pass server events unchanged to the plugin callbacks given at construction.
     */
    public void onCleanup() {
        this.callbacks.onCleanup();
    }

    public void onData(Object data) {
        this.callbacks.onData(data);
    }

    public void onDataOpen(Object data) {
        this.callbacks.onDataOpen(data);
    }

    public void onDetached() {
        this.callbacks.onDetached();
    }

    public void onMessage(JSONObject msg, JSONObject jsep) {
        this.callbacks.onMessage(msg, jsep);
    }

    /**
     * Pulls receive figures out of a stats report, grades them and forwards the transport entry as
     * text. A transport entry is kept whole, inbound-rtp entries supply packetsReceived,
     * packetsLost and jitter, and track entries with the two listed receiver ids supply
     * relativePacketArrivalDelay.
     */
    @Override
    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {

        // The counts default to zero for a report that has no inbound-rtp entry.
        BigInteger recvPacketCount = BigInteger.valueOf(0);
        BigInteger recvPacketLostCount = BigInteger.valueOf(0);

        RTCStats track_stats = null;

        // When the report holds several entries of one type, the entry visited last supplies the
        // values.
        for (RTCStats stat : rtcStatsReport.getStatsMap().values()) {
            if (stat.getType().equals("transport")) {
                track_stats = stat;
            }
            if (stat.getType().equals("inbound-rtp")) {
                for (Map.Entry<String, Object> entry : stat.getMembers().entrySet()) {
                    if (entry.getKey().equals("packetsReceived")) {
                        recvPacketCount = new BigInteger(entry.getValue().toString());
                    }
                    if (entry.getKey().equals("packetsLost")) {
                        recvPacketLostCount = new BigInteger(entry.getValue().toString());
                    }
                    if (entry.getKey().equals("jitter")) {
                        recvJitter = Double.parseDouble(entry.getValue().toString());
                    }
                }
            }

            if (stat.getType().equals("track")) {
                if (stat.getId().equals("RTCMediaStreamTrack_receiver_1") || stat.getId().equals("RTCMediaStreamTrack_receiver_2")) {
                    for (Map.Entry<String, Object> entry : stat.getMembers().entrySet()) {
                        if (entry.getKey().equals("relativePacketArrivalDelay")) {
                            relativePacketArrivalDelay = Double.parseDouble(entry.getValue().toString());
                        }
                    }
                }
            }
        }

        checkRTCNetQuality(recvPacketCount, recvPacketLostCount);

        // The transport entry is sent whole, as its toString text, and only when the report had
        // one.
        if (track_stats != null) {
            this.server.sendMediaInfoMessage(track_stats.toString());
        }
    }

    /**
     * Sends a plugin message tagged with this handle's id and plugin; replies go to the callbacks
     * passed in, not to the handle's own.
     */
    public void sendMessage(IPluginHandleSendMessageCallbacks callbacks) {
        this.server.sendMessage(TransactionType.plugin_handle_message, this.id, callbacks, this.plugin);
    }

    /**
     * Inner AsyncTask that runs prepareWebRtc off the UI thread; only the first callbacks argument
     * is used.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncPrepareWebRtc extends AsyncTask<IPluginHandleWebRTCCallbacks, Void, Void> {
        @Override
        protected Void doInBackground(IPluginHandleWebRTCCallbacks... params) {
            IPluginHandleWebRTCCallbacks callbacks = params[0];
            prepareWebRtc(callbacks);
            return null;
        }
    }

    /**
     * A null JSEP does nothing. Without a connection the error goes to the handle's own plugin
     * callbacks rather than to the ones passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncHandleRemoteJsep extends AsyncTask<IPluginHandleWebRTCCallbacks, Void, Void> {
        @Override
        protected Void doInBackground(IPluginHandleWebRTCCallbacks... params) {
            IPluginHandleWebRTCCallbacks callbacks = params[0];

            if (sessionFactory == null) {
                callbacks.onCallbackError(
                        "janus_server_plugin_handle",
                        "WebRtc PeerFactory is not initialized. Please call initializeMediaContext");
            } else {
                JSONObject jsep = callbacks.getJsep();
                if (jsep != null) {

                    if (pc == null) {
                        LogUtils.d("could not set remote offer");

                        JanusPluginHandle.this.callbacks.onCallbackError("janus_server_plugin_handle", "No peerconnection created, if this is an answer please use createAnswer");
                        return null;
                    }

                    try {
                        String sdpString = jsep.getString("sdp");
                        SessionDescription.Type t = SessionDescription.Type.fromCanonicalForm(jsep.getString("type"));
                        SessionDescription sdp = new SessionDescription(t, sdpString);
                        // Success is handled by onSetSuccess, which creates an answer only if no
                        // local SDP exists yet.
                        pc.setRemoteDescription(
                                new WebRtcObserver(callbacks, "setRemoteDescription3"), sdp);
                    } catch (JSONException caught) {
                        LogUtils.e(caught);
                        callbacks.onCallbackError("janus_server_plugin_handle", caught.getMessage());
                    }
                }
            }
            return null;
        }
    }

    /**
     * A single class serves as the SDP observer for create and set calls and as the connection
     * observer. Each instance carries the callbacks of the call that made it and a tag naming that
     * call for the logs; candidate and state events use the instance given to
     * createPeerConnection.
     */
    private class WebRtcObserver implements SdpObserver, PeerConnection.Observer {

        private final IPluginHandleWebRTCCallbacks webRtcCallbacks;

        private String tag = "default";

        public WebRtcObserver(IPluginHandleWebRTCCallbacks callbacks) {
            this.webRtcCallbacks = callbacks;
        }

        public WebRtcObserver(IPluginHandleWebRTCCallbacks callbacks, String tag) {
            this.webRtcCallbacks = callbacks;
            this.tag = tag;
        }

        @Override
        public void onAddStream(MediaStream stream) {
            LogUtils.d(tag + "  onAddStream " + stream);
            // The remote stream is stored and handed to the plugin callbacks.
            remoteStream = stream;
            onRemoteStream(stream);
        }


        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            LogUtils.d(tag + "  onAddTrack " + rtpReceiver.toString() + mediaStreams.toString());
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            LogUtils.d(tag + "  onConnectionChange " + newState);

            // A drop or failure that the server does not report as a hangup sets the ICE status to
            // -1, which sends later negotiation down the restart path.
            if (newState.equals(PeerConnection.PeerConnectionState.DISCONNECTED) ||
                    newState.equals(PeerConnection.PeerConnectionState.FAILED)) {
                if (!server.checkIsHangup()) {
                    // 异常挂机
                    server.updateIceConnectStatus(-1);
                }
            }
        }

        @Override
        public void onCreateFailure(String error) {
            LogUtils.d(tag + "  onCreateFailure");
            this.webRtcCallbacks.onCallbackError("janus_server_plugin_handle", error);
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            LogUtils.d(tag + "  onCreateSuccess" + sdp);
            // Routing by re-ICE status: -1 means a restart, so onReLocalSdp replaces and resends
            // the description.
            if (server.getReIceStatus() != -1) {
                onLocalSdp(sdp, this.webRtcCallbacks);
            } else {
                onReLocalSdp(sdp, this.webRtcCallbacks);
            }
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            LogUtils.d(tag + "  onDataChannel");
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            LogUtils.d(tag + "  candidate:   " + candidate.toString());
            if (trickle) {
                sendTrickleCandidate(candidate);
            }
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            Log.d("JANUSCLIENT:" + tag, "onRemoveStream");
        }

        @Override
        public void onSetFailure(String error) {
            LogUtils.d(tag + "  On set Failure");
            this.webRtcCallbacks.onCallbackError("janus_server_plugin_handle", error);
        }

        @Override
        public void onSetSuccess() {
            LogUtils.d(tag + "  On Set Success");
            // This fires for both local and remote sets. An answer is created only after a remote
            // description is applied while no local SDP exists; after a local set mySdp is already
            // stored, so nothing is repeated.
            if (mySdp == null) {
                createSdpInternal(this.webRtcCallbacks, false);
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            LogUtils.d(tag + "  Signal change " + newState.toString());
            switch (newState) {
                case CLOSED:
                    break;
                case STABLE:
                    break;
                case HAVE_REMOTE_OFFER:
                    break;
                case HAVE_LOCAL_OFFER:
                    break;
                case HAVE_REMOTE_PRANSWER:
                    break;
                case HAVE_LOCAL_PRANSWER:
                    break;
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            LogUtils.d(tag + "  onIceCandidatesRemoved" + candidates.toString());
        }

        @Override
        public void onTrack(RtpTransceiver transceiver) {
            LogUtils.d(tag + "  onTrack" + transceiver.toString());
        }

        @Override
        public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            LogUtils.d(tag + "  Ice Connection change " + newState.toString());
            switch (newState) {
                case NEW:
                    break;
                case CHECKING:
                    break;
                case CONNECTED:
                    LogUtils.i("onIceConnectionChange: " + server.getReIceStatus());
                    // Reaching CONNECTED during a restart sets the status to 1, which ends the
                    // restart path for later negotiation.
                    if (server.getReIceStatus() == -1) {
                        server.updateIceConnectStatus(1);
                    }
                    break;
                case COMPLETED:
                    break;
                case DISCONNECTED:
                    break;
                case FAILED:
                    break;
                case CLOSED:
                    break;
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            LogUtils.d(tag + "  onIceConnectionReceivingChange " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            LogUtils.d(tag + "  Ice Gathering " + newState.toString());
            switch (newState) {
                case NEW:
                    break;
                case COMPLETE:
                    // Trickle mode ends with the completed marker; otherwise the full local SDP,
                    // now holding all the candidates, is sent once.
                    if (trickle) {
                        sendTrickleCandidate(null);
                    } else {
                        mySdp = pc.getLocalDescription();
                        sendSdp(this.webRtcCallbacks);
                    }
                    break;
                case GATHERING:
                    break;
            }
        }

        @Override
        public void onRenegotiationNeeded() {
            LogUtils.d(tag + "  onRenegotiationNeeded");
        }
    }
}
