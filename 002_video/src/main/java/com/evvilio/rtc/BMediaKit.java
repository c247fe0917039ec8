/*
 * Joining, leaving, previewing and publishing set fields such as channel, previewing, hasLocalView
 * and publishing, and later calls check those fields to accept or refuse. Video work goes to the
 * shared VideoInstance, whose closing callback also clears preview state. The microphone is an
 * AudioRecord that localVolume reads. Media files play in MediaPlayers held in a map by caller
 * index. Results reach IBMediaEventHandler through Runnables posted to mainHandler, so a callback
 * runs after the call that caused it has returned.
 */
package com.evvilio.rtc;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.evvilio.rtc.video.BMVideoCanvas;
import com.evvilio.rtc.video.VideoEvents;
import com.evvilio.rtc.video.VideoInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * The engine. It keeps the channel's state and does the work through VideoInstance, Android's
 * audio and media services and its handler, whose events come on the main thread. Every int
 * method returns 1 when done and 0 when refused (bad argument, wrong state, no such player).
 */
public class BMediaKit {
    private static final int SDK_VERSION = 100;
    /** onError's code for a failure reported by the video session. */
    public static final int ERR_VIDEO = 1;
    /** onLocalVideoSourceChanged's types. */
    public static final int VIDEO_SOURCE_FRONT_CAMERA = 1;
    public static final int VIDEO_SOURCE_BACK_CAMERA = 2;
    /**
     * Capture rate in Hz: localVolume reads a tenth of it (1600 samples) per report, and
     * startLocalAudio's buffer is at least this many bytes, half a second of 16-bit mono.
     */
    private static final int SAMPLE_RATE = 16000;

    private final Context context;
    private final String appId;
    private final IBMediaEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * leaveChannel closes and reinitializes this same object rather than replacing the reference.
     */
    private final VideoInstance video = VideoInstance.getInstance();

    private int channelProfile;
    /**
     * Defaults lie inside the ranges the setters accept; videoProfile 30 is the 360P profile.
     */
    private int videoConferenceProfile = 1;
    private int audioConferenceProfile = 1;
    private int videoLayout = 1;
    private int audioProfile = 1;
    private int videoProfile = 30;
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * Non-null only while joined: joinChannel refuses when it is set and leaveChannel refuses when
     * it is null.
     */
    private String channel;
    private String uid;
    /**
     * Used by joinChannel when its uid argument is empty.
     */
    private String joinUserId;

    /**
     * Null whenever no recording is open; startLocalAudio refuses a second open and stopLocalAudio
     * refuses when it is null.
     */
    private AudioRecord microphone;
    private boolean localAudioMuted;
    private int recordingVolume = 100;
    private int playbackVolume = 100;
    /**
     * Adding a uid already here or removing one that isn't still returns 1 from mute.
     */
    private final Set<String> mutedRemoteAudio = new HashSet<>();
    private int volumeIndicationInterval;

    /**
     * Set by setupLocalVideo and cleared when the session closes; the beautify and mirror calls
     * are refused while it is false.
     */
    private boolean hasLocalView;
    private boolean previewing;
    /**
     * Kept across stopPreview, so the next startPreview reopens on the same side.
     */
    private boolean frontCamera = true;
    private int localVideoStreamType = 1;
    private final Set<String> mutedRemoteVideo = new HashSet<>();

    private boolean publishing;
    /**
     * Insertion-ordered and without duplicates, so adding a URL already present fails.
     */
    private final Set<String> publishUrls = new LinkedHashSet<>();
    private LiveTranscoding transcoding;

    private final Map<Integer, Media> players = new HashMap<>();

    /**
     * Of these callbacks, only the error one reaches the app handler, posted to the main looper.
     */
    private final VideoEvents videoEvents = new VideoEvents() {
        @Override
        public void onConnectionError(String description) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The session's description is dropped; the app receives only the code
                    // ERR_VIDEO.
                    handler.onError(ERR_VIDEO);
                }
            });
        }

        @Override
        public void onInitSuccess() {
        }

        /** The session's camera and views are gone. */
        @Override
        public void onConnectionClosed() {
            // Clearing these lets startPreview start again and refuses the beautify and mirror
            // calls until a new local view is set.
            previewing = false;
            hasLocalView = false;
        }
    };

    /**
     * Runs on the main looper and reposts itself each time, so reports repeat every
     * volumeIndicationInterval ms until enableAudioVolumeIndication removes it.
     */
    private final Runnable volumeIndication = new Runnable() {
        @Override
        public void run() {
            int volume = localVolume();
            // Builds a one-entry JSON array by hand, with the uid quoted and escaped; uid a1 at
            // level 40 gives [{"uid":"a1","volume":40}] and totalVolume 40.
            handler.onAudioVolumeIndication("[{\"uid\":" + JSONObject.quote(uid) + ",\"volume\":" + volume + "}]", volume);
            mainHandler.postDelayed(this, volumeIndicationInterval);
        }
    };

    /** A media file that plays: its player, how many plays are left, and its sound. */
    private static class Media {
        final String path;
        final MediaPlayer player;
        /**
         * Counted down by the completion listener; a looping player never completes, so the count
         * stays unused then.
         */
        int plays;
        int volume = 100;
        boolean muted;
        /**
         * -1 until setAudioTrackId succeeds; getPlayingAudioTrackId then falls back to the file's
         * first audio track.
         */
        int audioTrackId = -1;

        Media(String path, MediaPlayer player, int plays) {
            this.path = path;
            this.player = player;
            this.plays = plays;
        }
    }

    /**
     * The session is initialized at construction, before any channel is joined; leaveChannel
     * repeats this after closing it.
     */
    private BMediaKit(Context context, String appId, IBMediaEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
        video.initialize(context, videoEvents, null);
    }

    /**
     * Each call builds a new engine, but all of them hand their events to the one
     * VideoInstance.getInstance() object.
     */
    public static BMediaKit create(Context context, String appId, IBMediaEventHandler handler) {
        return new BMediaKit(context, appId, handler);
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    /** 0 voice only, 1 voice and video, 2 live host, 3 live audience. */
    public int setChannelProfile(int profile) {
        if (profile < 0 || profile > 3) {
            return 0;
        }
        channelProfile = profile;
        return 1;
    }

    /** 1 normal, 2 sfu, 3 mcu. */
    public int setVideoConferenceProfile(int profile) {
        if (profile < 1 || profile > 3) {
            return 0;
        }
        videoConferenceProfile = profile;
        return 1;
    }

    public int setAudioConferenceProfile(int profile) {
        if (profile < 1 || profile > 3) {
            return 0;
        }
        audioConferenceProfile = profile;
        return 1;
    }

    public int setVideoLayout(int layout) {
        if (layout < 1 || layout > 6) {
            return 0;
        }
        videoLayout = layout;
        return 1;
    }

    /** audio 1 to 4 and video 20, 30 or 40 (240P, 360P, 480P); -1 keeps the one set before. */
    public int setMediaProfile(int audio, int video) {
        boolean audioKnown = audio >= 1 && audio <= 4;
        boolean videoKnown = video == 20 || video == 30 || video == 40;
        // Each argument must be a known value or -1, and at least one must be known: (2, -1) sets
        // audio 2 and keeps video, (-1, -1) and (5, 30) are refused.
        if (!(audioKnown || audio == -1) || !(videoKnown || video == -1) || !(audioKnown || videoKnown)) {
            return 0;
        }
        if (audioKnown) {
            audioProfile = audio;
        }
        if (videoKnown) {
            videoProfile = video;
        }
        return 1;
    }

    public int setParameter(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return 0;
        }
        // A later value for the same key replaces the earlier one.
        parameters.put(key, value);
        return 1;
    }

    /** An empty uid joins with the one given to setJoinChannelUserId. */
    public int joinChannel(String channel, String uid, boolean enableMic) {
        if (TextUtils.isEmpty(uid)) {
            uid = joinUserId;
        }
        // Refused while joined, even to the same channel, and when neither the argument nor
        // joinUserId gives a uid.
        if (this.channel != null || TextUtils.isEmpty(channel) || TextUtils.isEmpty(uid)) {
            return 0;
        }
        this.channel = channel;
        this.uid = uid;
        if (enableMic) {
            // A failed or already open microphone makes startLocalAudio return 0, which is ignored
            // here, so the join still succeeds.
            startLocalAudio();
        }
        // The Runnable can only capture effectively final variables, and uid was reassigned above,
        // so a final copy is taken.
        String joinedUid = uid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channel, joinedUid);
            }
        });
        return 1;
    }

    public int setJoinChannelUserId(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        joinUserId = uid;
        return 1;
    }

    /** Stops what the channel started and closes the video session, then opens a fresh one. */
    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        // stopPublish and stopLocalAudio return 0 when nothing is running, which is ignored;
        // sending stops before the session is closed.
        stopPublish();
        stopLocalAudio();
        video.stopSendVideo();
        video.close();
        // A fresh session replaces the closed one so that later preview and join calls have one to
        // use.
        video.initialize(context, videoEvents, null);
        // uid is left as it was and is overwritten by the next join.
        channel = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(0);
            }
        });
        return 1;
    }

    public int startLocalAudio() {
        if (microphone != null) {
            return 0;
        }
        // getMinBufferSize returns a negative error code for unsupported settings; the Math.max
        // below still gives SAMPLE_RATE bytes then.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE));
        // A record that failed to initialize is released at once instead of being kept in
        // microphone.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return 0;
        }
        record.startRecording();
        microphone = record;
        return 1;
    }

    public int stopLocalAudio() {
        if (microphone == null) {
            return 0;
        }
        microphone.stop();
        microphone.release();
        microphone = null;
        return 1;
    }

    public int muteLocalAudioStream(boolean muted) {
        // Only makes localVolume report 0; the microphone keeps recording.
        localAudioMuted = muted;
        return 1;
    }

    /** 0 to 100, 100 as recorded. */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return 0;
        }
        // Scales the level localVolume reports; 50 halves it.
        recordingVolume = volume;
        return 1;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return 0;
        }
        playbackVolume = volume;
        return 1;
    }

    public int muteRemoteAudioStream(String uid, boolean muted) {
        return mute(mutedRemoteAudio, uid, muted);
    }

    public int setEnableSpeakerphone(boolean enabled) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(enabled);
        return 1;
    }

    /** interval > 0 reports the local volume every interval ms; interval <= 0 stops the reports. */
    public int enableAudioVolumeIndication(int interval) {
        // Removing any scheduled run first means a second call replaces the schedule rather than
        // starting a second loop.
        mainHandler.removeCallbacks(volumeIndication);
        volumeIndicationInterval = interval;
        if (interval > 0) {
            // The first report comes after one interval, not at once.
            mainHandler.postDelayed(volumeIndication, interval);
        }
        return 1;
    }

    /** The microphone's level, 0 to 255, from the samples read since the last report. */
    private int localVolume() {
        if (microphone == null || localAudioMuted) {
            return 0;
        }
        short[] samples = new short[SAMPLE_RATE / 10];
        // READ_NON_BLOCKING returns only what is already buffered, so the main thread doesn't
        // wait; the count can be 0 or a negative error code.
        int count = microphone.read(samples, 0, samples.length, AudioRecord.READ_NON_BLOCKING);
        if (count <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            // The product is computed in int; the largest square, 32768 squared, fits.
            sum += samples[i] * samples[i];
        }
        // Root mean square scaled to 0..255 in double, then truncated: an RMS of 16384 gives
        // 127.5, then 127 at recordingVolume 100 and 63 at 50.
        return (int) (Math.sqrt(sum / count) * 255 / 32768 * recordingVolume / 100);
    }

    public SurfaceView createRenderView() {
        // The other video calls cast canvas views to SurfaceViewRenderer, so views for them must
        // come from here.
        return new SurfaceViewRenderer(context);
    }

    public int setupLocalVideo(BMVideoCanvas canvas) {
        // A canvas with a null view passes null through the cast, and hasLocalView becomes false.
        video.setLocalRenderer((SurfaceViewRenderer) canvas.view, scaling(canvas));
        hasLocalView = canvas.view != null;
        return 1;
    }

    /** With a view it shows the user's video there; without one it detaches the user's view. */
    public int setupRemoteVideo(BMVideoCanvas canvas) {
        if (TextUtils.isEmpty(canvas.uid)) {
            return 0;
        }
        video.setRemoteRenderer((SurfaceViewRenderer) canvas.view, canvas.uid, scaling(canvas));
        // Detaching with a null view counts as done; with a view, the result is what
        // addRemoteRenderer returns.
        return canvas.view == null || video.addRemoteRenderer(canvas.uid, canvas.renderMode) ? 1 : 0;
    }

    private static RendererCommon.ScalingType scaling(BMVideoCanvas canvas) {
        // Any renderMode other than 1, not only 2, fits the video.
        return canvas.renderMode == 1 ? RendererCommon.ScalingType.SCALE_ASPECT_FILL : RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    }

    public int startPreview() {
        // The session starts on the front camera and switches when frontCamera was false, so the
        // preview reopens on the last side chosen.
        if (previewing || Camera.getNumberOfCameras() == 0) {
            return 0;
        }
        video.startFrontCamera();
        if (!frontCamera) {
            video.switchCamera(false);
        }
        previewing = true;
        // Status 1 reports a start, 0 a stop.
        reportVideoSource(1);
        return 1;
    }

    public int stopPreview() {
        if (!previewing) {
            return 0;
        }
        video.stopCamera();
        previewing = false;
        reportVideoSource(0);
        return 1;
    }

    private void reportVideoSource(int status) {
        // type is read when the report is built, so it names the side in use at that moment.
        int type = frontCamera ? VIDEO_SOURCE_FRONT_CAMERA : VIDEO_SOURCE_BACK_CAMERA;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLocalVideoSourceChanged(type, status);
            }
        });
    }

    /** Refused without a preview, or when the device has no camera on the other side. */
    public int switchCamera() {
        // Needs a camera facing the side opposite the current one before flipping.
        if (!previewing || !hasCamera(frontCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            return 0;
        }
        frontCamera = !frontCamera;
        video.switchCamera(frontCamera);
        return 1;
    }

    private static boolean hasCamera(int facing) {
        // One CameraInfo is refilled for each camera index.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public int enableCameraTorchOn(boolean enabled) {
        return video.enableTorch(enabled) ? 1 : 0;
    }

    public int enableBeautify(boolean enabled) {
        if (!hasLocalView) {
            return 0;
        }
        video.setBeautify(enabled);
        return 1;
    }

    /** level 0 to 1. */
    public int setBeautifyLevel(float level) {
        // Written as a negated range test so NaN, which fails every comparison, is refused as
        // well.
        if (!hasLocalView || !(level >= 0 && level <= 1)) {
            return 0;
        }
        video.setBeautifyLevel(level);
        return 1;
    }

    public int enableFrontOutputMirror(boolean enabled) {
        if (!hasLocalView) {
            return 0;
        }
        video.setMirror(enabled);
        return 1;
    }

    public int muteLocalVideoStream(boolean muted) {
        if (muted) {
            video.stopSendVideo();
        } else {
            video.startSendVideo();
        }
        // Returns 1 whatever state the sending was in.
        return 1;
    }

    /** 1 the high stream, 0 the low one. */
    public int switchLocalVideoStream(int type) {
        if (type != 0 && type != 1) {
            return 0;
        }
        localVideoStreamType = type;
        return 1;
    }

    public int muteRemoteVideoStream(boolean muted, String uid) {
        return mute(mutedRemoteVideo, uid, muted);
    }

    public int muteRemoteVideoStream2(boolean muted, String uid) {
        return muteRemoteVideoStream(muted, uid);
    }

    private static int mute(Set<String> mutedUids, String uid, boolean muted) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        if (muted) {
            mutedUids.add(uid);
        } else {
            mutedUids.remove(uid);
        }
        return 1;
    }

    /** Reports onLivePublishStatus 1. */
    public int startPublish(String url) {
        // While publishing, the short-circuit skips addPublishStreamUrl, so the URL isn't added;
        // an empty or duplicate URL also refuses the start.
        if (publishing || addPublishStreamUrl(url) == 0) {
            return 0;
        }
        publishing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLivePublishStatus(1);
            }
        });
        return 1;
    }

    /** Forgets every publish URL and reports onLivePublishStatus 0. */
    public int stopPublish() {
        if (!publishing) {
            return 0;
        }
        publishing = false;
        publishUrls.clear();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLivePublishStatus(0);
            }
        });
        return 1;
    }

    public int addPublishStreamUrl(String url) {
        // Works before or during publishing; a URL already present makes add false and gives 0.
        return !TextUtils.isEmpty(url) && publishUrls.add(url) ? 1 : 0;
    }

    public int removePublishStreamUrl(String url) {
        // Removing the last URL leaves publishing set.
        return publishUrls.remove(url) ? 1 : 0;
    }

    /** Reports onLiveTranscodingStatus 1 once the mix is set. */
    public int setLiveTranscoding(LiveTranscoding transcoding) {
        // Sizes, bitrates and frame rate must all be positive; the mixed users aren't checked, so
        // a mix with none is accepted.
        if (transcoding == null || transcoding.width <= 0 || transcoding.height <= 0 || transcoding.audioBitrate <= 0
                || transcoding.videoBitrate <= 0 || transcoding.videoFramerate <= 0) {
            return 0;
        }
        // The caller's object is kept, not copied, so later changes to its fields show here.
        this.transcoding = transcoding;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLiveTranscodingStatus(1);
            }
        });
        return 1;
    }

    /** Shows the capture in the canvas's view once the user grants it in ScreenCaptureActivity. */
    public int startScreenCapture(BMVideoCanvas canvas) {
        // The renderer is set before the permission screen is launched, and the method returns 1
        // before the user answers.
        video.setScreenRenderer((SurfaceViewRenderer) canvas.view, scaling(canvas));
        // NEW_TASK lets a context that is not an Activity start the activity; without it Android
        // throws.
        context.startActivity(new Intent(context, ScreenCaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return 1;
    }

    public int stopScreenCapture() {
        video.stopScreenShare();
        return 1;
    }

    /**
     * Plays the file cycle times (-1 without end, 0 or 1 once), with a canvas also in its view.
     * index is the player's key; one that plays already is refused.
     */
    public int startPlayMedia(String path, int type, int cycle, BMVideoCanvas canvas, int index) {
        // cycle below -1 is refused, as is an index that already has a player.
        if (TextUtils.isEmpty(path) || cycle < -1 || players.containsKey(index)) {
            return 0;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare blocks until the file is ready; a bad path or format throws and the player
            // is released unused.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            return 0;
        }
        // cycle 0 and -1 both give 1 play; cycle 3 gives 3, so the listener restarts twice and
        // stops on the third completion.
        Media media = new Media(path, player, Math.max(cycle, 1));
        player.setLooping(cycle == -1);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching 0 ends the plays; the player stays registered until stopPlayMedia
                // removes it.
                if (--media.plays > 0) {
                    mp.start();
                } else {
                    stopPlayMedia(index);
                }
            }
        });
        // Stored before playback starts, so the completion listener's stopPlayMedia(index) finds
        // it.
        players.put(index, media);
        if (canvas != null) {
            // Only the canvas's view and scaling are passed; its uid plays no part here.
            video.playMediaFile(true, scaling(canvas), (SurfaceViewRenderer) canvas.view);
        }
        player.start();
        return 1;
    }

    /** Reports onMediaStop and forgets the player. */
    public int stopPlayMedia(int index) {
        // Removed first, so the index is free again before the app hears onMediaStop.
        Media media = players.remove(index);
        if (media == null) {
            return 0;
        }
        // The released player stays reachable only for its path in the posted report.
        media.player.release();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onMediaStop(index, media.path);
            }
        });
        return 1;
    }

    public int pausePlayMedia(boolean paused, int index) {
        Media media = players.get(index);
        if (media == null) {
            return 0;
        }
        if (paused) {
            media.player.pause();
        } else {
            media.player.start();
        }
        return 1;
    }

    public int mutePlayMedia(boolean muted, int index) {
        Media media = players.get(index);
        if (media == null) {
            return 0;
        }
        media.muted = muted;
        applyVolume(media);
        return 1;
    }

    /** volume 0 to 100. */
    public int adjustPlayMediaVolume(int volume, int index) {
        Media media = players.get(index);
        if (media == null || volume < 0 || volume > 100) {
            return 0;
        }
        media.volume = volume;
        applyVolume(media);
        return 1;
    }

    private static void applyVolume(Media media) {
        // Muting keeps the stored volume, so unmuting restores it; volume 40 sets 0.4 on both
        // channels.
        float volume = media.muted ? 0 : media.volume / 100f;
        media.player.setVolume(volume, volume);
    }

    /** position in ms, within the file. */
    public int setPlayMediaPosition(int position, int index) {
        Media media = players.get(index);
        // A position equal to the duration is accepted.
        if (media == null || position < 0 || position > media.player.getDuration()) {
            return 0;
        }
        media.player.seekTo(position);
        return 1;
    }

    /** In ms; -1 without a player. */
    public int getPlayMediaTotalDuration(int index) {
        Media media = players.get(index);
        return media == null ? -1 : media.player.getDuration();
    }

    /** In ms; -1 without a player. */
    public int getPlayMediaCurrentPosition(int index) {
        Media media = players.get(index);
        return media == null ? -1 : media.player.getCurrentPosition();
    }

    /** The file's audio tracks, numbered as MediaExtractor lists its tracks. */
    public List<Integer> getAvailableAudioTrackIds(int index) {
        List<Integer> ids = new ArrayList<>();
        Media media = players.get(index);
        if (media == null) {
            return ids;
        }
        // A new extractor reads the file on each call, apart from the player.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(media.path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Numbers follow all the file's tracks, so with video at track 0 the audio list
                // might be [1, 2].
                if (mime != null && mime.startsWith("audio/")) {
                    ids.add(i);
                }
            }
        } catch (IOException e) {
            // The file's tracks can't be read: it has none to list.
        } finally {
            extractor.release();
        }
        return ids;
    }

    /** id is one of getAvailableAudioTrackIds. */
    public int setAudioTrackId(int id, int index) {
        Media media = players.get(index);
        // The id is checked against a fresh listing of the file's audio tracks.
        if (media == null || !getAvailableAudioTrackIds(index).contains(id)) {
            return 0;
        }
        media.player.selectTrack(id);
        // Recorded only after selectTrack returns, so a throwing selection leaves the old value.
        media.audioTrackId = id;
        return 1;
    }

    /** The selected audio track, else the file's first; -1 without a player or audio. */
    public int getPlayingAudioTrackId(int index) {
        Media media = players.get(index);
        if (media == null) {
            return -1;
        }
        if (media.audioTrackId >= 0) {
            return media.audioTrackId;
        }
        // With no track selected, the file is read again to find its first audio track.
        List<Integer> ids = getAvailableAudioTrackIds(index);
        return ids.isEmpty() ? -1 : ids.get(0);
    }
}
