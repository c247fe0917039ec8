/*
 * A bridge between JavaScript and a BMediaKit engine: each jsmethod_ reads named values from its
 * UZModuleContext, maps string options to integer codes, calls the engine, and usually replies
 * with a status that is true only when the engine returns 1. The engine comes from the module's
 * feature config in the constructor or from jsmethod_initialize, and most methods do nothing and
 * send no reply while it is null. Render views are made by the engine, inserted into the current
 * window, and tracked in two maps plus two single slots. Engine events reach mRtcEventHandler,
 * become JSON, and go to every context registered under the matching name through
 * jsmethod_addEventListener.
 */
package com.evvilio.rtc.apicloud.video;

import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvilio.rtc.BMediaKit;
import com.evvilio.rtc.IBMediaEventHandler;
import com.evvilio.rtc.LiveTranscoding;
import com.evvilio.rtc.LiveTranscodingUser;
import com.evvilio.rtc.video.BMVideoCanvas;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one web view; all state lives in its fields and is shared by every jsmethod_
 * call and by the event handler, so methods that touch the view maps must keep those maps and the
 * window in step.
 */
public class mapleRTC extends UZModule {

    // 主动创建的实例如下：
    // BMediaKit : mBMEngine
    // Map<String, SurfaceView> : mRemoteSurfaceViewMap, mSurfaceViewMap
    // SurfaceView : localSurfaceView, mediaSurfaceView
    // LiveTranscoding : transcoding
    private BMediaKit mBMEngine;
    /**
     * Created only together with the engine, from the same five numbers that
     * jsmethod_setLiveTranscoding uses as defaults; the transcoding methods change this one object
     * rather than creating new ones.
     */
    private LiveTranscoding transcoding;
    /**
     * Holds at most one local view; jsmethod_setupLocalVideo replaces it and cleanSurfaceViews
     * removes it from the window and clears it.
     */
    private SurfaceView localSurfaceView;
    /**
     * Maps a remote user id to that user's view, so each user has at most one view at a time;
     * jsmethod_setupRemoteVideo replaces an existing entry before adding a new one.
     */
    private Map<String, SurfaceView> mRemoteSurfaceViewMap;
    /**
     * Maps each fixedOn name to the view placed there, for local and remote views alike, so
     * jsmethod_bringFrameToFront can find a view by name; putting a second view under the same
     * name replaces the map entry only.
     */
    private Map<String, SurfaceView> mSurfaceViewMap;
    /**
     * One slot shared by screen capture and media playback, never stored in the name map, so
     * starting one replaces the view of the other.
     */
    private SurfaceView mediaSurfaceView;
    /**
     * Set by jsmethod_joinChannel and jsmethod_setJoinChannelUserId before their emptiness checks,
     * so even a rejected call overwrites it; it becomes the user id in local-video and media
     * canvases.
     */
    private String ownUid;
    /**
     * Event name to the contexts registered for it; duplicates are kept, so registering the same
     * name twice delivers each event twice.
     */
    private Map<String, List<UZModuleContext>> mEventMap;

    /**
     * The same key is read from the feature config in the constructor and from the call parameters
     * in jsmethod_initialize.
     */
    private static final String APPID = "appId";

    /**
     * jsmethod_setChannelProfile maps these to engine codes: voiceOnly 0, voiceAndVideo 1,
     * liveVideo 2, liveLook 3; note the two live profiles are not in declaration order.
     */
    public static final String CHANNEL_PROFILE_VOICE_ONLY = "voiceOnly";
    public static final String CHANNEL_PROFILE_VOICE_VIDEO = "voiceAndVideo";
    public static final String CHANNEL_PROFILE_LIVE_LOOK = "liveLook";
    public static final String CHANNEL_PROFILE_LIVE_VIDEO = "liveVideo";

    /**
     * jsmethod_setMediaProfile maps these to video codes 20, 30 and 40.
     */
    public static final String VIDEO_PROFILE_240P = "240P";
    public static final String VIDEO_PROFILE_360P = "360P";
    public static final String VIDEO_PROFILE_480P = "480P";

    /**
     * jsmethod_setMediaProfile maps these to audio codes 1 through 4 in declaration order.
     */
    public static final String AUDIO_PROFILE_VOICE_STANDARD = "voiceStandard";
    public static final String AUDIO_PROFILE_VOICE_HIGH_QUALITY = "voiceHighQuality";
    public static final String AUDIO_PROFILE_MUSIC_STANDARD = "musicStandard";
    public static final String AUDIO_PROFILE_MUSIC_HIGH_QUALITY = "musicHighQuality";

    /**
     * Shared by the video and the audio conference setters, both mapping normal 1, sfu 2, mcu 3.
     */
    public static final String VIDEO_CONFERENCE_PROFILE_NORMAL = "normal";
    public static final String VIDEO_CONFERENCE_PROFILE_SFU = "sfu";
    public static final String VIDEO_CONFERENCE_PROFILE_MCU = "mcu";

    /**
     * Used both as the feature name for the appId lookup and as the log tag in jsmethod_printLog.
     */
    private static final String MODULE_NAME = "mapleRTC";

    /**
     * 构造函数
     */
    public mapleRTC(UZWebView webView) {
        super(webView);
        // The maps are built before any engine exists, so clean and the listener methods work even
        // when no appId is configured.
        mEventMap = new HashMap<>();
        mRemoteSurfaceViewMap = new HashMap<>();
        mSurfaceViewMap = new HashMap<>();
        String appid = getFeatureValue(MODULE_NAME, APPID);
        // With no configured appId the engine stays null and every engine-backed method is a
        // silent no-op until jsmethod_initialize supplies one.
        if (appid != null && appid.length() > 0) {
            // mRtcEventHandler is a field initializer, so it is already set when this constructor
            // body runs even though it is declared at the end of the class.
            mBMEngine = BMediaKit.create(UZUtility.getBaseContext(), appid, mRtcEventHandler);
            transcoding = new LiveTranscoding(480, 640, 64, 800, 20);
        }
    }


    @Override
    protected void onClean() {
        // Cleanup goes through disposeMapleRTC, which leaves the channel, drops the engine and
        // removes the views; registered listeners stay in mEventMap.
        super.onClean();

        disposeMapleRTC();
    }

    /**
     * 初始化SDK，成功后方可使用
     */
    public void jsmethod_initialize(UZModuleContext moduleContext) {
        // clean() drops every registered listener, takes the remote views off the window and
        // empties both view maps, so JS must call addEventListener again after initializing.
        clean();
        // Sends no reply in any case; when appId is empty no engine is created and whatever
        // mBMEngine held before stays in place.
        String appid = moduleContext.optString(APPID);
        if (appid != null && appid.length() > 0) {
            mBMEngine = BMediaKit.create(UZUtility.getBaseContext(), appid, mRtcEventHandler);
            // A fresh transcoding object is made with the engine, so mix users added before
            // re-initializing are not carried over.
            transcoding = new LiveTranscoding(480, 640, 64, 800, 20);
        }
    }

    /**
     * 设置频道模式
     *
     * @param moduleContext
     *            voiceOnly: 纯音频; voiceAndVideo: 音视频; liveLook: 直播(观众); liveVideo:
     *            直播(主播)
     */
    public void jsmethod_setChannelProfile(UZModuleContext moduleContext) {
        String profile = moduleContext.optString("profile");
        // The -1 starting value never reaches the engine, because every unmatched profile returns
        // in the else branch.
        int setProfile = -1;

        if (profile.equals(CHANNEL_PROFILE_VOICE_ONLY)) { // 纯音频
            setProfile = 0;
        } else if (profile.equals(CHANNEL_PROFILE_VOICE_VIDEO)) { // 音视频
            setProfile = 1;
        } else if (profile.equals(CHANNEL_PROFILE_LIVE_LOOK)) { // 直播(观众)
            setProfile = 3;
        } else if (profile.equals(CHANNEL_PROFILE_LIVE_VIDEO)) { // 直播(主播)
            setProfile = 2;
        } else { // 出错了
            // An unknown profile replies with status false and is not forwarded; this reply is
            // sent even when no engine exists.
            sendCallback(moduleContext, 0, true);
            return;
        }

        // Without an engine no reply is sent at all, so the JS callback for a valid profile never
        // fires.
        if (mBMEngine != null) {
            int ret = mBMEngine.setChannelProfile(setProfile);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置视频模式
     *
     * @param moduleContext
     *            normal: 普通模式; sfu: 主播模式; mcu: 合流模式;
     */
    public void jsmethod_setVideoConferenceProfile(UZModuleContext moduleContext) {
        String profile = moduleContext.optString("profile");
        // Same mapping scheme as the channel profile, but here the engine's return value is
        // ignored.
        int setProfile = -1;

        if (profile.equals(VIDEO_CONFERENCE_PROFILE_NORMAL)) { // 普通模式
            setProfile = 1;
        } else if (profile.equals(VIDEO_CONFERENCE_PROFILE_SFU)) { // 主播模式
            setProfile = 2;
        } else if (profile.equals(VIDEO_CONFERENCE_PROFILE_MCU)) { // 合流模式
            setProfile = 3;
        } else { // 出错了
            sendCallback(moduleContext, 0, true);
            return;
        }

        if (mBMEngine != null) {
            mBMEngine.setVideoConferenceProfile(setProfile);
            // Always reports status true once the engine was called, whatever
            // setVideoConferenceProfile did.
            sendCallback(moduleContext, 1, true);
        }
    }

    /**
     * 设置音频模式
     *
     * @param moduleContext
     *            normal: 普通模式; sfu: 主播模式; mcu: 合流模式;
     */
    public void jsmethod_setAudioConferenceProfile(UZModuleContext moduleContext) {
        String profile = moduleContext.optString("profile");
        int setProfile = -1;

        // Uses the VIDEO_CONFERENCE_PROFILE_* strings for the audio side too, so "sfu" gives code
        // 2 here as well.
        if (profile.equals(VIDEO_CONFERENCE_PROFILE_NORMAL)) { // 普通模式
            setProfile = 1;
        } else if (profile.equals(VIDEO_CONFERENCE_PROFILE_SFU)) { // 主播模式
            setProfile = 2;
        } else if (profile.equals(VIDEO_CONFERENCE_PROFILE_MCU)) { // 合流模式
            setProfile = 3;
        } else { // 出错了
            sendCallback(moduleContext, 0, true);
            return;
        }

        if (mBMEngine != null) {
            mBMEngine.setAudioConferenceProfile(setProfile);
            // Like the video setter, reports success without looking at the engine's result.
            sendCallback(moduleContext, 1, true);
        }
    }

    /**
     * 设置视频布局
     *
     * @param moduleContext
     *            value: 可选值1~6
     */
    public void jsmethod_setVideoLayout(UZModuleContext moduleContext) {
        int value = moduleContext.optInt("value");

        // The accepted range is 1 to 6 inclusive; for example 0 or 7 replies status false and the
        // engine is not called.
        if (value < 1 || value > 6) {
            sendCallback(moduleContext, 0, true);
            return;
        }

        if (mBMEngine != null) {
            int ret = mBMEngine.setVideoLayout(value);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置媒体模式
     *
     * @param moduleContext
     *            voiceStandard: 音频标准模式; voiceHighQuality: 音频高清模式; musicStandard:
     *            音乐标准模式; musicHighQuality: 音乐高清模式; 240P: 视频240P; 360P: 视频360P;
     *            480P: 视频480P
     */
    public void jsmethod_setMediaProfile(UZModuleContext moduleContext) {
        String audioProfile = moduleContext.optString("audioProfile");
        String videoProfile = moduleContext.optString("videoProfile");
        // Audio and video are matched independently, and an unmatched side keeps -1 and is still
        // passed to the engine.
        int setAudioProfile = -1;
        int setVideoProfile = -1;

        if (audioProfile.equals(AUDIO_PROFILE_VOICE_STANDARD)) {
            setAudioProfile = 1;
        } else if (audioProfile.equals(AUDIO_PROFILE_VOICE_HIGH_QUALITY)) {
            setAudioProfile = 2;
        } else if (audioProfile.equals(AUDIO_PROFILE_MUSIC_STANDARD)) {
            setAudioProfile = 3;
        } else if (audioProfile.equals(AUDIO_PROFILE_MUSIC_HIGH_QUALITY)) {
            setAudioProfile = 4;
        }

        if (videoProfile.equals(VIDEO_PROFILE_240P)) {
            setVideoProfile = 20;
        } else if (videoProfile.equals(VIDEO_PROFILE_360P)) {
            setVideoProfile = 30;
        } else if (videoProfile.equals(VIDEO_PROFILE_480P)) {
            setVideoProfile = 40;
        }

        // Only a request where neither side matches is rejected; for example audioProfile
        // "musicStandard" with videoProfile "720P" calls setMediaProfile(3, -1) and reports status
        // true.
        if (setAudioProfile == -1 && setVideoProfile == -1) {
            sendCallback(moduleContext, 0, true);
            return;
        }

        if (mBMEngine != null) {
            // The engine's result is not read, so a call that reaches here always replies status
            // true.
            mBMEngine.setMediaProfile(setAudioProfile, setVideoProfile);
            sendCallback(moduleContext, 1, true);
        }
    }

    /**
     * 加入房间
     */
    public void jsmethod_joinChannel(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String channelId = moduleContext.optString("channelId");
        ownUid = moduleContext.optString("userId");
        // The microphone is on unless JS explicitly passes enableMic false.
        boolean enableMic = moduleContext.optBoolean("enableMic", true);

        // A missing channel or user id returns with no reply, yet ownUid has already been
        // overwritten by then.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(ownUid)) {
            return;
        }

        if (mBMEngine != null) {
            int ret = mBMEngine.joinChannel(channelId, ownUid, enableMic);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置参数
     */
    public void jsmethod_setParameter(UZModuleContext moduleContext) {
        String key = moduleContext.optString("key");
        String value = moduleContext.optString("value");

        // Both key and value must be non-empty; this method never replies, whether or not the
        // engine accepts the pair.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        if (mBMEngine != null) {
            mBMEngine.setParameter(key, value);
        }
    }

    /**
     * 离开房间
     */
    public void jsmethod_leaveChannel(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            // Views are removed after the engine call whatever it returns, so a failed leave still
            // clears the local, media and remote views.
            int ret = mBMEngine.leaveChannel();
            cleanSurfaceViews();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置加入频道用户 ID
     */
    public void jsmethod_setJoinChannelUserId(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        ownUid = moduleContext.optString("userId");

        // An empty id returns without a reply but still leaves ownUid empty for later canvases.
        if (TextUtils.isEmpty(ownUid)) {
            return;
        }

        if (mBMEngine != null) {
            int ret = mBMEngine.setJoinChannelUserId(ownUid);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 获取 SDK 版本号
     */
    public void jsmethod_getSdkVersion(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            // The version comes from a static call, yet it is still only reported while an engine
            // exists; the reply carries "version" instead of "status".
            int version = BMediaKit.getSdkVersion();
            sendVersionCallback(moduleContext, version, true);
        }
    }

    /**
     * 调解媒体播放音量
     */
    public void jsmethod_adjustPlaybackSignalVolume(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int volume = moduleContext.optInt("volume");

        if (mBMEngine != null) {
            // The volume goes to the engine unchecked; any range limits are the engine's.
            int ret = mBMEngine.adjustPlaybackSignalVolume(volume);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 调解本地录音音量
     */
    public void jsmethod_adjustRecordingSignalVolume(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int volume = moduleContext.optInt("volume");

        if (mBMEngine != null) {
            int ret = mBMEngine.adjustRecordingSignalVolume(volume);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 暂停或者恢复接收远端音频
     */
    public void jsmethod_muteRemoteAudioStream(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String userId = moduleContext.optString("userId");
        boolean muted = moduleContext.optBoolean("muted");

        if (mBMEngine != null) {
            // Note the argument order (userId, muted), which is the reverse of the remote video
            // mute calls further down.
            int ret = mBMEngine.muteRemoteAudioStream(userId, muted);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 暂停或者恢复发送本地音频
     */
    public void jsmethod_muteLocalAudioStream(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean muted = moduleContext.optBoolean("muted");

        if (mBMEngine != null) {
            int ret = mBMEngine.muteLocalAudioStream(muted);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 开启本地音频
     */
    public void jsmethod_startLocalAudio(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.startLocalAudio();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 关闭本地音频
     */
    public void jsmethod_stopLocalAudio(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.stopLocalAudio();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置音频路由为扬声器，或者听筒
     */
    public void jsmethod_setEnableSpeakerphone(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean enabled = moduleContext.optBoolean("enabled");

        if (mBMEngine != null) {
            // The reply reflects only the engine's return code, not the audio route actually in
            // use.
            int ret = mBMEngine.setEnableSpeakerphone(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置音频能量评估
     */
    public void jsmethod_enableAudioVolumeIndication(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int interval = moduleContext.optInt("interval");

        if (mBMEngine != null) {
            // The interval is forwarded as read; readings then arrive through
            // audioVolumeIndicationListener.
            int ret = mBMEngine.enableAudioVolumeIndication(interval);
            sendCallback(moduleContext, ret, true);
        }
    }

    private static String getErrorDescription(final int error) {
        return "";
    }

    private static JSONObject getError(final int error) {
        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("code", error);
            errorObj.put("description", getErrorDescription(error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorObj;
    }

    private static JSONObject convertToJson(Object object) {
        if (object == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (object instanceof JSONObject) {
                jsonObject = (JSONObject) object;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Maps an engine return code to a boolean: 1 gives status true, while 0, negative or any other
     * value gives false.
     */
    private static void sendCallback(UZModuleContext moduleContext, int ret, boolean release) {
        //设置回调参数
        JSONObject retJson = new JSONObject();

        try {
            boolean status = ret == 1;
            // Every caller passes release true here, whereas dispatchEvent passes false for
            // contexts that receive many events.
            retJson.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //将数据返回给前端 JavaScript
        moduleContext.success(retJson, release);
    }

    /**
     * Reports the raw integer under "version" with no status field, so JS must not look for status
     * in this reply.
     */
    private static void sendVersionCallback(UZModuleContext moduleContext, int version, boolean release) {
        //设置回调参数
        JSONObject retJson = new JSONObject();

        try {
            retJson.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //将数据返回给前端 JavaScript
        moduleContext.success(retJson, release);
    }

    /**
     * Clears listeners and both view maps but only removes remote views from the window; local and
     * media views stay attached and stay in their fields.
     */
    private void clean() {
        mEventMap.clear();
        for (SurfaceView remoteSurfaceView : mRemoteSurfaceViewMap.values()) {
            removeViewFromCurWindow(remoteSurfaceView);
        }
        mRemoteSurfaceViewMap.clear();
        mSurfaceViewMap.clear();
    }

    /**
     * Removes all three kinds of view from the window; the single slots are nulled and both maps
     * cleared, so later setup calls start from empty state.
     */
    private void cleanSurfaceViews() {
        if(localSurfaceView != null) {
            removeViewFromCurWindow(localSurfaceView);
            localSurfaceView = null;
        }

        if(mediaSurfaceView != null) {
            removeViewFromCurWindow(mediaSurfaceView);
            mediaSurfaceView = null;
        }

        // Views that sit only in the name map are the local view or a remote view, so removing
        // these covers every tracked view.
        for (Map.Entry<String, SurfaceView> entry : mRemoteSurfaceViewMap.entrySet()) {
            SurfaceView remoteSurfaceView = entry.getValue();
            if(remoteSurfaceView != null) {
                removeViewFromCurWindow(remoteSurfaceView);
            }
        }

        mRemoteSurfaceViewMap.clear();
        mSurfaceViewMap.clear();
    }

    /**
     * Swaps stacking between two named views by detaching and reinserting each with new z-order
     * flags, since a SurfaceView's z-order is applied when it is attached; unknown names are
     * skipped and no reply is sent.
     */
    public void jsmethod_bringFrameToFront(UZModuleContext moduleContext) {
        String view = moduleContext.optString("from");
        SurfaceView surfaceViewFrom = mSurfaceViewMap.get(view);
        if(surfaceViewFrom != null) {

            removeViewFromCurWindow(surfaceViewFrom);

            // Reinsertion always uses full-size params and fixed true, whatever the view was first
            // inserted with.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            surfaceViewFrom.setZOrderOnTop(true);//true:该 SurfaceView 置于上层。
            // Both flags are raised together so the "from" view draws above the other surfaces and
            // the web content.
            surfaceViewFrom.setZOrderMediaOverlay(true);

            insertViewToCurWindow(surfaceViewFrom, rlp, view, true);
        }

        String viewTo = moduleContext.optString("to");
        SurfaceView surfaceViewTo = mSurfaceViewMap.get(viewTo);
        if(surfaceViewTo != null) {

            removeViewFromCurWindow(surfaceViewTo);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The "to" view is lowered by clearing both flags before it is reattached.
            surfaceViewTo.setZOrderOnTop(false);//true:该 SurfaceView 置于上层。
            surfaceViewTo.setZOrderMediaOverlay(false);

            // Reinserting under the same name keeps the name-map entry valid, since the map is not
            // touched here.
            insertViewToCurWindow(surfaceViewTo, rlp, viewTo, true);
        }
    }

    /**
     * 初始化本地视频
     */
    public void jsmethod_setupLocalVideo(UZModuleContext moduleContext) {
        // Without an engine this returns with no reply, unlike the profile setters that reply
        // false on bad input.
        if (mBMEngine == null) {
            return;
        }

        JSONObject localRendererView = moduleContext.optJSONObject("localView");
        // A localView object means attach a new view; its absence means detach the current one.
        if(localRendererView != null) {

            // fixedOn is used as given, without the emptiness check that the screen capture and
            // media methods apply.
            String fixedOn = localRendererView.optString("fixedOn");
            boolean fixed = localRendererView.optBoolean("fixed", true);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // A previous local view leaves the window and the name map before its replacement.
            if(this.localSurfaceView != null) {
                removeViewFromCurWindow(this.localSurfaceView);
                // Collection.remove on the values drops one entry whose value is this view, so the
                // name map stops pointing to the detached view.
                mSurfaceViewMap.values().remove(this.localSurfaceView);
            }

            // create a surfaceView
            this.localSurfaceView = mBMEngine.createRenderView();

            // add video view
            localSurfaceView.setZOrderMediaOverlay(true);
            // A translucent format together with the media overlay lets the video surface sit over
            // the web content with transparency.
            localSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            insertViewToCurWindow(localSurfaceView, rlp, fixedOn, fixed);

            // The canvas takes ownUid as it stands, so calling this before joinChannel or
            // setJoinChannelUserId uses whatever ownUid held then.
            int ret = mBMEngine.setupLocalVideo(new BMVideoCanvas(localSurfaceView, 1, ownUid));
            // The view is recorded under its name even when the engine returned a failure code.
            mSurfaceViewMap.put(fixedOn, localSurfaceView);
            sendCallback(moduleContext, ret, true);

        } else {
            // Detaching passes a null view to the engine; with no current local view nothing is
            // called and no reply is sent.
            if(this.localSurfaceView != null) {
                removeViewFromCurWindow(this.localSurfaceView);
                mSurfaceViewMap.values().remove(this.localSurfaceView);

                int ret = mBMEngine.setupLocalVideo(new BMVideoCanvas(null, 1, ownUid));

                sendCallback(moduleContext, ret, true);
            }
        }
    }

    public void jsmethod_setupRemoteVideo(UZModuleContext moduleContext) {
        if (mBMEngine == null) {
            return;
        }

        JSONObject remoteRendererView = moduleContext.optJSONObject("remoteView");
        // The user id is not checked, so an empty id is used as a key like any other.
        String userId = moduleContext.optString("userId");

        if(remoteRendererView != null) {

            String fixedOn = remoteRendererView.optString("fixedOn");
            boolean fixed = remoteRendererView.optBoolean("fixed", true);

            SurfaceView remoteSurfaceView = mRemoteSurfaceViewMap.get(userId);
            // An existing view for this user is detached from the window, the engine and both maps
            // before the new one is made, which keeps one view per user.
            if(remoteSurfaceView != null) {
                removeViewFromCurWindow(remoteSurfaceView);

                // reset
                mBMEngine.setupRemoteVideo(new BMVideoCanvas(null, 1, userId));

                mRemoteSurfaceViewMap.remove(userId);
                mSurfaceViewMap.values().remove(remoteSurfaceView);
            }

            // create a surfaceView
            remoteSurfaceView = mBMEngine.createRenderView();

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // add video view
            remoteSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            insertViewToCurWindow(remoteSurfaceView, rlp, fixedOn, fixed);

            // The reply reflects this call only; the result of the reset call above is not
            // reported.
            int ret = mBMEngine.setupRemoteVideo(new BMVideoCanvas(remoteSurfaceView, 1, userId));

            mRemoteSurfaceViewMap.put(userId, remoteSurfaceView);
            // A name already in use is overwritten here without removing the earlier view from the
            // window.
            mSurfaceViewMap.put(fixedOn, remoteSurfaceView);
            sendCallback(moduleContext, ret, true);

        } else {
            // Detaching removes the user's view from both maps. A user with no view gets no reply.
            SurfaceView remoteSurfaceView = mRemoteSurfaceViewMap.get(userId);
            if(remoteSurfaceView != null) {
                removeViewFromCurWindow(remoteSurfaceView);

                // The engine's result for the null canvas is what the reply reports.
                int ret = mBMEngine.setupRemoteVideo(new BMVideoCanvas(null, 1, userId));

                // Both maps drop the user's view so later lookups by id or by name miss it.
                mRemoteSurfaceViewMap.remove(userId);
                mSurfaceViewMap.values().remove(remoteSurfaceView);
                sendCallback(moduleContext, ret, true);
            }
        }
    }

    /**
     * 开启预览
     */
    public void jsmethod_startPreview(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.startPreview();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 停止预览
     */
    public void jsmethod_stopPreview(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.stopPreview();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 暂停或者继续发送本地视频
     */
    public void jsmethod_muteLocalVideoStream(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean muted = moduleContext.optBoolean("muted");

        if (mBMEngine != null) {
            int ret = mBMEngine.muteLocalVideoStream(muted);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 切换摄像头
     */
    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.switchCamera();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置是否开启闪光灯
     */
    public void jsmethod_setCameraTorchOn(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean enabled = moduleContext.optBoolean("enabled");

        if (mBMEngine != null) {
            int ret = mBMEngine.enableCameraTorchOn(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 暂停或者恢复接收远端视频
     */
    public void jsmethod_muteRemoteVideoStream(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String userId = moduleContext.optString("userId");
        boolean muted = moduleContext.optBoolean("muted");

        if (mBMEngine != null) {
            int ret = mBMEngine.muteRemoteVideoStream(muted, userId);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 暂停或者恢复接收远端视频（muteRemoteVideoStream2）
     */
    public void jsmethod_muteRemoteVideoStream2(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String userId = moduleContext.optString("userId");
        boolean muted = moduleContext.optBoolean("muted");

        if (mBMEngine != null) {
            int ret = mBMEngine.muteRemoteVideoStream2(muted, userId);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 开启或关闭美颜功能
     */
    public void jsmethod_enableBeautify(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean enabled = moduleContext.optBoolean("enabled");

        if (mBMEngine != null) {
            int ret = mBMEngine.enableBeautify(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 设置美颜级别
     */
    public void jsmethod_setBeautifyLevel(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        double level = moduleContext.optDouble("level");

        if (mBMEngine != null) {
            int ret = mBMEngine.setBeautifyLevel((float)level);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 开启或关闭前置摄像头视频翻转
     */
    public void jsmethod_enableFrontOutputMirror(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean enabled = moduleContext.optBoolean("enabled");

        if (mBMEngine != null) {
            int ret = mBMEngine.enableFrontOutputMirror(enabled);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 开始推流
     */
    public void jsmethod_startPublish(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String path = moduleContext.optString("rtmpUrl");

        if (mBMEngine != null) {
            int ret = mBMEngine.startPublish(path);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 结束推流
     */
    public void jsmethod_stopPublish(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            int ret = mBMEngine.stopPublish();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 切换本地视频流为高码流或者低码流
     */
    public void jsmethod_switchLocalVideoStream(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int type = moduleContext.optInt("type", 1);

        if (mBMEngine != null) {
            int ret = mBMEngine.switchLocalVideoStream(type);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 开启Screen Share
     */
    public void jsmethod_startScreenCapture(UZModuleContext moduleContext) {
        if (mBMEngine == null) {
            return;
        }

        JSONObject mediaRendererView = moduleContext.optJSONObject("view");
        // A view object with a non-empty fixedOn makes a new shared media view; no view object
        // clears it; an empty fixedOn leaves the slot unchanged.
        if(mediaRendererView != null) {

            String fixedOn = mediaRendererView.optString("fixedOn");
            // With an empty fixedOn no view is made and the existing mediaSurfaceView, if any,
            // stays attached and is handed to the engine below.
            if(fixedOn != null && fixedOn.length()>0) {
                boolean fixed = mediaRendererView.optBoolean("fixed", true);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                // screen capture and media files share one view, so an earlier one leaves the window
                if(this.mediaSurfaceView != null) {
                    // Removing the old view first keeps a single media view in the window when
                    // capture restarts or follows media playback.
                    removeViewFromCurWindow(this.mediaSurfaceView);
                }

                // create a surfaceView
                this.mediaSurfaceView = mBMEngine.createRenderView();

                // add video view
                mediaSurfaceView.setZOrderMediaOverlay(true);
                mediaSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                insertViewToCurWindow(mediaSurfaceView, rlp, fixedOn, fixed);
            }
        } else {
            if(this.mediaSurfaceView != null) {
                removeViewFromCurWindow(this.mediaSurfaceView);
            }
            // Clearing the slot means the engine receives a canvas whose view is null.
            mediaSurfaceView = null;
        }

        if (mBMEngine != null) {
            // A canvas is always built here, even around a null view, unlike startPlayMedia, which
            // passes no canvas when there is no view.
            int ret = mBMEngine.startScreenCapture(new BMVideoCanvas(mediaSurfaceView, 2, "screen"));
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 结束Screen Share
     */
    public void jsmethod_stopScreenCapture(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            // The shared media view is left in the window; unlike jsmethod_stopPlayMedia this does
            // not remove it.
            int ret = mBMEngine.stopScreenCapture();
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 增加推流地址
     */
    public void jsmethod_addPublishStreamUrl(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String path = moduleContext.optString("rtmpUrl");

        if (mBMEngine != null) {
            // The URL is forwarded without any check; an empty value goes to the engine as is.
            int ret = mBMEngine.addPublishStreamUrl(path);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 删除推流地址
     */
    public void jsmethod_removePublishStreamUrl(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String path = moduleContext.optString("rtmpUrl");

        if (mBMEngine != null) {
            int ret = mBMEngine.removePublishStreamUrl(path);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 初始化合流混码任务
     */
    public void jsmethod_setLiveTranscoding(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int width = moduleContext.optInt("width", 480);
        // Every call sets all five fields, from JS or from defaults, so nothing carries over from
        // an earlier call; for example {width: 720} gives 720x640 at 800 video bitrate, 20 fps and
        // 64 audio bitrate.
        int height = moduleContext.optInt("height",640);
        int videoBitrate = moduleContext.optInt("videoBitrate", 800);
        int videoFramerate = moduleContext.optInt("videoFramerate", 20);
        int audioBitrate = moduleContext.optInt("audioBitrate", 64);

        if (mBMEngine != null) {
            // The fields are changed in place on the shared transcoding object, which still holds
            // any mix users added earlier.
            transcoding.width = width;
            transcoding.height = height;
            transcoding.videoBitrate = videoBitrate;
            transcoding.videoFramerate = videoFramerate;
            transcoding.audioBitrate = audioBitrate;

            int ret = mBMEngine.setLiveTranscoding(transcoding);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 添加需要合流的用户
     */
    public void jsmethod_addLiveMixUser(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String uid = moduleContext.optString("userId", "");
        // Missing values default to a 240x320 box at 0,0 with zOrder 0, and a missing userId
        // becomes an empty string that is not rejected.
        int x = moduleContext.optInt("x", 0);
        int y = moduleContext.optInt("y", 0);
        int width = moduleContext.optInt("width", 240);
        int height = moduleContext.optInt("height", 320);
        int zOrder = moduleContext.optInt("zOrder", 0);

        if (mBMEngine != null) {
            // Changes the transcoding object directly; status is true only when addUser returns 1.
            int ret = transcoding.addUser(new LiveTranscodingUser(uid , x, y, width, height, zOrder));
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 删除需要合流的用户
     */
    public void jsmethod_removeLiveMixUser(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String uid = moduleContext.optString("userId", "");

        if (mBMEngine != null) {
            // The user is matched by the uid string, and status follows the same rule of 1 meaning
            // true.
            int ret = transcoding.removeUser(uid);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * 获取添加用户个数
     */
    public void jsmethod_getLiveMixUserCount(UZModuleContext moduleContext) {
        if (mBMEngine != null) {
            // Reports the count under "count" with no status field.
            int count = transcoding.userCount();

            //设置回调参数
            JSONObject countJson = new JSONObject();

            try {
                countJson.put("count", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //将数据返回给前端 JavaScript
            moduleContext.success(countJson, true);
        }
    }

    /**
     * 播放媒体文件
     */
    public void jsmethod_startPlayMedia(UZModuleContext moduleContext) {
        if (mBMEngine == null) {
            return;
        }
        //接收传给原生方法的参数
        String path = moduleContext.optString("path");
        int type = moduleContext.optInt("type");
        int cycle = moduleContext.optInt("cycle");
        // A missing index becomes -1 and is passed to the engine as is, as in every media method
        // below.
        int index = moduleContext.optInt("index", -1);
        // The render mode starts at 2 and is read from the top-level "renderMode" value only when
        // a view is actually created.
        int renderMode = 2;

        JSONObject mediaRendererView = moduleContext.optJSONObject("mediaView");
        if(mediaRendererView != null) {

            String fixedOn = mediaRendererView.optString("fixedOn");
            // As with screen capture, an empty fixedOn keeps the current mediaSurfaceView
            // untouched and still uses it below.
            if(fixedOn != null && fixedOn.length()>0) {
                boolean fixed = mediaRendererView.optBoolean("fixed", true);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                // screen capture and media files share one view, so an earlier one leaves the window
                if(this.mediaSurfaceView != null) {
                    removeViewFromCurWindow(this.mediaSurfaceView);
                }

                // create a surfaceView
                this.mediaSurfaceView = mBMEngine.createRenderView();

                // add video view
                mediaSurfaceView.setZOrderMediaOverlay(true);
                mediaSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

                renderMode = moduleContext.optInt("renderMode", 2);

                insertViewToCurWindow(mediaSurfaceView, rlp, fixedOn, fixed);
            }
        } else {
            if(this.mediaSurfaceView != null) {
                removeViewFromCurWindow(this.mediaSurfaceView);
            }
            // Clearing the slot makes the engine call below pass a null canvas.
            mediaSurfaceView = null;
        }

        if (mBMEngine != null) {
            // The canvas carries ownUid, so it depends on joinChannel or setJoinChannelUserId
            // having set it.
            int ret = mBMEngine.startPlayMedia(path, type, cycle, mediaSurfaceView != null ? new BMVideoCanvas(mediaSurfaceView, renderMode, ownUid) : null, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * int stopPlayMedia(int index)
     */
    public void jsmethod_stopPlayMedia(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            int ret = mBMEngine.stopPlayMedia(index);
            // The shared view is removed whatever index was stopped and whatever the engine
            // returned, including a view created by screen capture.
            if(mediaSurfaceView != null) {
                removeViewFromCurWindow(mediaSurfaceView);
                mediaSurfaceView = null;
            }
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * int mutePlayMedia(boolean muted, int index)
     */
    public void jsmethod_mutePlayMedia(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean muted = moduleContext.optBoolean("muted");
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            // Note the argument order (muted, index), matching the engine's signature in the doc
            // comment.
            int ret = mBMEngine.mutePlayMedia(muted, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * int pausePlayMedia(boolean paused, int index)
     */
    public void jsmethod_pausePlayMedia(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        boolean paused = moduleContext.optBoolean("paused");
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            // A missing paused value is passed as whatever optBoolean returns for an absent key.
            int ret = mBMEngine.pausePlayMedia(paused, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * int adjustPlayMediaVolume(int volume, int index)
     */
    public void jsmethod_adjustPlayMediaVolume(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int volume = moduleContext.optInt("volume");
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            // Volume goes through unchecked, as with the other volume setters.
            int ret = mBMEngine.adjustPlayMediaVolume(volume, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * int setPlayMediaPosition(int position, int index)
     */
    public void jsmethod_setPlayMediaPosition(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int position = moduleContext.optInt("position");
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            // Position is forwarded as read; units and bounds are left to the engine.
            int ret = mBMEngine.setPlayMediaPosition(position, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * int getPlayMediaTotalDuration(int index)
     */
    public void jsmethod_getPlayMediaTotalDuration(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            // The raw engine value is reported under "duration" with no status field.
            int duration = mBMEngine.getPlayMediaTotalDuration(index);

            //设置回调参数
            JSONObject durationJson = new JSONObject();

            try {
                durationJson.put("duration", duration);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //将数据返回给前端 JavaScript
            moduleContext.success(durationJson, true);
        }
    }

    /**
     * int getPlayMediaCurrentPosition(int index)
     */
    public void jsmethod_getPlayMediaCurrentPosition(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            // Reported under "position", again without a status field.
            int position = mBMEngine.getPlayMediaCurrentPosition(index);

            //设置回调参数
            JSONObject positionJson = new JSONObject();

            try {
                positionJson.put("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //将数据返回给前端 JavaScript
            moduleContext.success(positionJson, true);
        }
    }

    /**
     * int setAudioTrackId(int id, int index)
     */
    public void jsmethod_setAudioTrackId(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int index = moduleContext.optInt("index", -1);
        // A missing track id defaults to 0, and the engine receives (audioTrackId, index) in that
        // order.
        int audioTrackId = moduleContext.optInt("audioTrackId", 0);

        if (mBMEngine != null) {
            int ret = mBMEngine.setAudioTrackId(audioTrackId, index);
            sendCallback(moduleContext, ret, true);
        }
    }

    /**
     * int getPlayingAudioTrackId(int index)
     */
    public void jsmethod_getPlayingAudioTrackId(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            // The raw track id is reported under "trackId".
            int trackId = mBMEngine.getPlayingAudioTrackId(index);

            //设置回调参数
            JSONObject trackIdJson = new JSONObject();

            try {
                trackIdJson.put("trackId", trackId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //将数据返回给前端 JavaScript
            moduleContext.success(trackIdJson, true);
        }
    }

    /**
     *List<Integer> getAvailableAudioTrackIds(int index)
     */
    public void jsmethod_getAvailableAudioTrackIds(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        int index = moduleContext.optInt("index", -1);

        if (mBMEngine != null) {
            List<Integer> trackIds = mBMEngine.getAvailableAudioTrackIds(index);
            // The list of ids is wrapped in a JSONArray so JS receives an array under "trackIds".
            JSONArray trackIdArray = new JSONArray(trackIds);

            //设置回调参数
            JSONObject trackIdsJson = new JSONObject();

            try {
                trackIdsJson.put("trackIds", trackIdArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //将数据返回给前端 JavaScript
            moduleContext.success(trackIdsJson, true);
        }
    }

    /**
     * 添加回调监听，注册异步获取的信息
     */
    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        // Registration sends no reply now; the context is kept and reused by dispatchEvent for
        // every later event of this name.
        String name = moduleContext.optString("name");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        List<UZModuleContext> callbackList = mEventMap.get(name);
        if (callbackList == null) {
            callbackList = new ArrayList<>();
            mEventMap.put(name, callbackList);
        }

        // No duplicate check is made, so the same name registered twice gets each event twice.
        callbackList.add(moduleContext);
    }

    /**
     * 移除回调监听
     */
    public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // Removes every listener for this name at once; there is no way to drop a single
        // registration.
        mEventMap.remove(name);
    }

    /**
     * 移除全部回调监听
     */
    public void jsmethod_removeAllEventListeners(UZModuleContext moduleContext) {
        // Sends no reply; events fired afterwards reach no one until names are registered again.
        mEventMap.clear();
    }

    /**
     * 打印日志
     */
    public void jsmethod_printLog(UZModuleContext moduleContext) {
        //接收传给原生方法的参数
        String name = moduleContext.optString("name");

        // The "name" value is written to the log at info level under the module tag; nothing is
        // sent back.
        Log.i(MODULE_NAME, name);
    }

    private void disposeMapleRTC() {
        if (mBMEngine != null) {
            // The return code of leaveChannel is ignored, and nulling the engine makes every
            // engine-backed method a silent no-op until jsmethod_initialize runs.
            mBMEngine.leaveChannel();
            mBMEngine = null;
        }

        // Views go after the engine is released; listeners in mEventMap are not cleared here.
        cleanSurfaceViews();
    }

    private void dispatchEvent(String name, JSONObject jsonData) {
        // Events with no registered listener are dropped silently.
        List<UZModuleContext> callbackList = mEventMap.get(name);
        if (callbackList == null) {
            return;
        }

        for (UZModuleContext moduleContext : callbackList) {
            // Passing false keeps each callback registered so it can receive later events;
            // jsonData may be null, as for connectionLostListener.
            moduleContext.success(jsonData, false);
        }
    }

    /*
     * IBMediaEventHandler is CallBack
     */
    private final IBMediaEventHandler mRtcEventHandler = new IBMediaEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, String uid) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("channelId", channel);
                jsObj.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // JS must register "joinChannelSuccessListener" to receive the channel id and uid.
            dispatchEvent("joinChannelSuccessListener", jsObj);
        }

        @Override
        public void onJoinChannelFailed(int reason) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("joinChannelFailedListener", jsObj);
        }

        @Override
        public void onConnectionLost() {
            // This event carries no payload; listeners receive null data.
            dispatchEvent("connectionLostListener", null);
        }

        @Override
        public void onLeaveChannel(int reason) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("leaveChannelListener", jsObj);
        }

        @Override
        public void onForceKickOutChannel(int reason) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("forceKickOutChannelListener", jsObj);
        }

        @Override
        public void onFirstRemoteVideoFrameSizeChanged(String uid, int width, int height) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("uid", uid);
                jsObj.put("width", width);
                jsObj.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Width and height are sent as reported, together with the uid they belong to.
            dispatchEvent("firstRemoteVideoFrameSizeChangedListener", jsObj);
        }

        @Override
        public void onAudioVolumeIndication(final String volumeInfo, int totalVolume) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("totalVolume", totalVolume);
                jsObj.put("volumeInfo", volumeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("audioVolumeIndicationListener", jsObj);
        }

        @Override
        public void onUserJoinedNotice(List<String> uids) {
            // The uid list becomes a JSON array under "uids", so one event can announce several
            // users.
            JSONArray jsUids = new JSONArray(uids);
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("uids", jsUids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchEvent("userJoinedNoticeListener", jsObj);
        }

        @Override
        public void onUserOfflineNotice(List<String> uids) {
            JSONArray jsUids = new JSONArray(uids);
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("uids", jsUids);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("userOfflineNoticeListener", jsObj);
        }

        @Override
        public void onMediaStop(int index, String path) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("path", path);
                jsObj.put("index", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("mediaStopListener", jsObj);
        }

        @Override
        public void onWarning(int warn) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("warn", warn);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("warningListener", jsObj);
        }

        @Override
        public void onError(int err) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("error", err);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("errorListener", jsObj);
        }

        @Override
        public void onLivePlayStatus(int status) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("livePlayListener", jsObj);
        }

        @Override
        public void onLivePublishStatus(int status) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("livePublishListener", jsObj);
        }

        @Override
        public void onLocalVideoSourceChanged(int type, int status) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("type", type);
                jsObj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dispatchEvent("localVideoSourceChangedListener", jsObj);
        }

        @Override
        public void onUserSubStreamNotice(String uid, int status) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("uid", uid);
                jsObj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This event name has no "Listener" suffix, unlike most others, so JS must register
            // exactly "userSubStreamNotice".
            dispatchEvent("userSubStreamNotice", jsObj);
        }

        @Override
        public void onLiveTranscodingStatus(int status) {
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Also registered without a "Listener" suffix, as "liveTranscodingStatus".
            dispatchEvent("liveTranscodingStatus", jsObj);
        }
    };
}
