/*
 * Manages one WebRTC peer connection for the whole process: a single shared instance owns the
 * connection factory, the peer connection, a local media stream, camera and screen capturers, and
 * the views that show local, screen, media-file and per-uid remote video. initialize must run
 * first; it resets every field and builds the factory, connection and local stream, then signals
 * onInitSuccess. Capture starts by building a capturer, a source and a track, adding the track to
 * the local stream and asking the connection to switch video track. Remote streams come in through
 * the connection observer, whose work runs on one executor thread and attaches each track to the
 * view registered for its uid. close disposes everything and sends onConnectionClosed.
 */
package com.evvilio.rtc.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.WindowManager;

import com.evvilio.rtc.internal.Logging;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ContextUtils;
import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.ViewRenderer;

public class VideoInstance {
    /**
     * Only the static instance field calls this, so the one executor is made once and is kept
     * across later initialize and close calls.
     */
    private VideoInstance() {
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * The instance exists before initialize runs, so its connection fields stay null until then.
     */
    public static VideoInstance getInstance() {
        return instance;
    }

    /**
     * 必须首先调用initialize方法
     *
     * @param context 环境
     * @param events  接口
     */
    public void initialize(Context context, VideoEvents events, EglBase.Context renderEGLContext) {
        // Stored before initFactory runs, because initFactory reports onConnectionError and
        // onInitSuccess through this listener.
        this.events = events;

        // Old factory and connection references are dropped here, not disposed; only
        // closeConnection disposes them.
        factory = null;
        peerConnection = null;
        captureStopped = false;
        errorReported = false;
        localStream = null;
        cameraCapturer = null;
        // remoteVideoEnabled is applied only to the single-track path in onAddStream(stream), not
        // to per-uid tracks.
        audioEnabled = true;
        remoteVideoEnabled = true;
        cameraTrack = null;
        remoteVideoTrack = null;
        cameraSource = null;
        screenSource = null;
        screenTrack = null;
        screenCapturer = null;
        closed = false;
        // Callers' threads and the executor both use these two maps.
        remoteViews = new ConcurrentHashMap<String, VideoRenderer.Callbacks>();
        remoteVideoTracks = new ConcurrentHashMap<String, VideoTrack>();
        // Runs last so that onInitSuccess fires only after every field has been reset.
        initFactory(context, renderEGLContext);
    }

    /**
     * createScreenCapturer reads projectionResultCode and projectionData, so onActivityResult
     * stores them before calling this; localStream must already exist.
     */
    private void setupScreenCapture() {
        screenCapturer = createScreenCapturer();
        screenTrack = createScreenTrack(screenCapturer);
        localStream.addTrack(screenTrack);
    }

    /**
     * The previous capturer, source and track are released first so only one camera track is ever
     * in the local stream; if no camera opens, the method ends with cameraTrack null and the error
     * already sent by createCapturer.
     */
    private void setupCameraCapture(boolean isFrontCamera) {
        releaseCamera();
        cameraCapturer = createCapturer(false, isFrontCamera);
        if (cameraCapturer == null) {
            return;
        }
        cameraTrack = createCameraTrack(cameraCapturer);
        localStream.addTrack(cameraTrack);
    }

    private void stopCameraTrack() {
        releaseCamera();
    }

    private void stopScreenCapture() {
        // stopCapture comes before dispose; an InterruptedException is rethrown unchecked, which
        // skips the dispose and source cleanup below it.
        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            captureStopped = true;
            screenCapturer.dispose();
            // Fields are nulled so a second call does nothing.
            screenCapturer = null;
        }
        if (screenSource != null) {
            screenSource.dispose();
            screenSource = null;
        }
    }

    /**
     * Stops and disposes the screen capturer and source, then takes the screen track out of the
     * local stream and detaches its renderer.
     */
    private void releaseScreenShare() {
        stopScreenCapture();
        if (screenTrack != null) {
            localStream.removeTrack(screenTrack);
            screenTrack.removeRenderer();
        }
    }

    /**
     * Same stop-then-dispose order as stopScreenCapture, applied to the camera capturer and
     * source.
     */
    private void releaseCameraSource() {
        if (cameraCapturer != null) {
            try {
                cameraCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            captureStopped = true;
            cameraCapturer.dispose();
            cameraCapturer = null;
        }
        Log.d("BMVideoInstance", "Closing camera Source.");
        if (cameraSource != null) {
            cameraSource.dispose();
            cameraSource = null;
        }
    }

    /**
     * The source is stopped before the track is removed from the stream, its renderer detached and
     * the track disposed.
     */
    private void releaseCamera() {
        releaseCameraSource();
        if (cameraTrack != null) {
            localStream.removeTrack(cameraTrack);
            cameraTrack.removeRenderer();
            cameraTrack.dispose();
            cameraTrack = null;
        }
    }

    /**
     * A non-null view is only stored here; onActivityResult attaches it once screen capture
     * starts, so it must be set before then. Passing null releases the stored view.
     */
    public void setScreenRenderer(SurfaceViewRenderer viewRender, RendererCommon.ScalingType scalingType) {
        if (viewRender != null) {
            screenView = viewRender;
            viewRender.setScalingType(scalingType);
        } else {
            if (screenView != null) {
                ((SurfaceViewRenderer) screenView).release();
                screenView = null;
            }
        }

    }

    public void stopScreenShare() {
        releaseScreenShare();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 20001 with RESULT_OK continues; any other result returns without
        // reporting anything.
        if (resultCode == Activity.RESULT_OK && requestCode == 20001) {
            // Returns early if initialize has not yet built the local stream.
            if (localStream == null) {
                return;
            }
            // Saved in static fields that createScreenCapturer reads next.
            projectionResultCode = resultCode;
            projectionData = data;
            setupScreenCapture();
            // The connection is told to switch video track with false here, while startFrontCamera
            // passes true.
            peerConnection.switchVideoTrack(localStream, false);
            if (screenView != null) {
                screenTrack.addRenderer(new VideoRenderer(screenView));
            }
        }
    }

    /**
     * The enumerator is kept so switchCamera and enableTorch can use it later. The first pass
     * takes the first device facing the requested way that yields a capturer. For example, if the
     * front camera is requested and only a back camera exists, the first pass finds nothing and
     * the second pass opens the back camera and records sourceType as back camera.
     */
    private VideoCapturer createCameraCapturer(boolean isFrontCamera, CameraEnumerator enumerator) {
        cameraEnumerator = enumerator;
        final String[] deviceNames = cameraEnumerator.getDeviceNames();

        // First, try to find a camera facing the requested way
        Logging.dev("BMVideoInstance", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (isFrontCamera) {
                if (cameraEnumerator.isFrontFacing(deviceName)) {
                    Logging.dev("BMVideoInstance", "Creating front facing camera capturer.");
                    VideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        sourceType = VideoSourceType.kcVideoSourceFrontCamera;
                        return videoCapturer;
                    }
                }
            } else {
                if (cameraEnumerator.isBackFacing(deviceName)) {
                    Logging.dev("BMVideoInstance", "Creating back facing camera capturer.");
                    VideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        sourceType = VideoSourceType.kcVideoSourceBackCamera;
                        return videoCapturer;
                    }
                }
            }
        }

        // Requested camera not found, try any non-front camera
        for (String deviceName : deviceNames) {
            if (!cameraEnumerator.isFrontFacing(deviceName)) {
                Logging.dev("BMVideoInstance", "Creating other camera capturer.");
                VideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    sourceType = VideoSourceType.kcVideoSourceBackCamera;
                    return videoCapturer;
                }
            }
        }
        // Reached when the device list is empty or no device yields a capturer.
        return null;
    }

    private VideoCapturer createScreenCapturer() {
        // projectionResultCode starts at 0, which differs from RESULT_OK, so this fails until
        // onActivityResult has stored a successful result.
        if (projectionResultCode != Activity.RESULT_OK) {
            reportError("User didn't give permission to capture the screen.");
            return null;
        }
        // onStop fires if the projection ends, and that is reported as an error too.
        return new ScreenCapturerAndroid(projectionData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                reportError("User revoked permission to capture the screen.");
            }
        });
    }

    /**
     * setupCameraCapture always passes false, so the camera branch is the one its calls take.
     */
    private VideoCapturer createCapturer(boolean isScreenCapture, boolean isFrontCamera) {
        VideoCapturer videoCapturer;
        if (isScreenCapture) {
            videoCapturer = createScreenCapturer();
        } else {
            Logging.dev("BMVideoInstance", "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(isFrontCamera, new Camera1Enumerator(true));
        }

        // Null from either branch is reported and returned, so callers must check for null.
        if (videoCapturer == null) {
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * 调用close方法，释放资源
     */
    public void close() {
        closeConnection();
    }

    /**
     * A failed initializeAndroidGlobals is reported but does not stop the setup; the factory is
     * still built.
     */
    private void initFactory(Context context, EglBase.Context renderEGLContext) {
        errorReported = false;
        if (!PeerConnectionFactory.initializeAndroidGlobals(context)) {
            events.onConnectionError("Failed to initializeAndroidGlobals");
        }

        factory = new PeerConnectionFactory();
        // The same EGL context is passed for both arguments.
        factory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);
        // Created only if absent; closeConnection disposes it and sets it to null, so each
        // initialize after a close builds a new one.
        if (movieRenderer == null) {
            movieRenderer = factory.createVideoMovieRenderer();
        }
        videoHeight = factory.getVideoHeight();
        videoWidth = factory.getVideoWidth();

        // Display size is read so createScreenTrack can capture at half of it.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        videoFps = factory.getVideoFps();

        // The encoder frame rate is set to the same fps the camera capture uses.
        ContextUtils.setEncoderFPS(videoFps);

        Logging.dev("BMVideoInstance", "Capturing format: " + videoHeight + "x" + videoWidth + "@" + videoFps);

        // Create peer connection.
        peerConnection = factory.createPeerConnection(observer);

        // The observer comes from a field initializer, so it is non-null by the time the
        // connection is built.
        localStream = factory.createLocalMediaStream("ARDAMS");
        events.onInitSuccess();
    }

    /**
     * Remote tracks and views are released only while a connection exists. Each registered view's
     * track is found by the same uid, detached and disposed, and the view released; tracks with no
     * view are not disposed here, only cleared from the map.
     */
    private void closeConnection() {
        if (peerConnection != null) {
            Iterator<Map.Entry<String, VideoRenderer.Callbacks>> iter = remoteViews.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, VideoRenderer.Callbacks> entry = iter.next();

                VideoTrack remote = remoteVideoTracks.get(entry.getKey());
                if (remote != null) {
                    remote.removeRenderer();
                    remote.dispose();
                }
                SurfaceViewRenderer remoteV = (SurfaceViewRenderer) entry.getValue();
                if (remoteV != null) {
                    remoteV.release();
                }
            }
            remoteVideoTracks.clear();
            remoteViews.clear();
        }
        if (peerConnection != null) {
            // Disposed after its remote tracks and before the capturers, sources and local view.
            peerConnection.dispose();
            peerConnection = null;
        }
        Logging.dev("BMVideoInstance", "Stopping capture.");
        if (cameraCapturer != null) {
            try {
                cameraCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            captureStopped = true;
            cameraCapturer.dispose();
            cameraCapturer = null;
        }
        Logging.dev("BMVideoInstance", "Closing video source.");
        if (cameraSource != null) {
            cameraSource.dispose();
            cameraSource = null;
        }

        // Same stop, dispose and null steps for the screen capturer as for the camera above.
        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            captureStopped = true;
            screenCapturer.dispose();
            screenCapturer = null;
        }
        if (screenSource != null) {
            screenSource.dispose();
            screenSource = null;
        }

        if (movieRenderer != null) {
            movieRenderer.dispose();
            movieRenderer = null;
        }
        if (localView != null) {
            ((SurfaceViewRenderer) localView).release();
            localView = null;
        }
        remoteView = null;
        // The factory is disposed last, after every object built from it.
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        closed = false;
        Logging.dev("BMVideoInstance", "Closing kcMedia done.");
        // A second close has no listener left to tell.
        if (events != null) {
            events.onConnectionClosed();
        }
        // The next initialize must supply a new listener.
        events = null;
    }

    /**
     * These three setters act only on the view set by setLocalRenderer or playMediaFile and do
     * nothing without one; values are not remembered for a later view.
     */
    public void setBeautify(boolean enabled) {
        if (localView != null) {
            ((SurfaceViewRenderer) localView).enableBeautify(enabled);
        }
    }

    public void setMirror(boolean enabled) {
        if (localView != null) {
            ((SurfaceViewRenderer) localView).setMirror(enabled);
        }
    }

    public void setBeautifyLevel(float value) {
        if (localView != null) {
            ((SurfaceViewRenderer) localView).setBeautify(value);
        }
    }

    /**
     * initialize must have run, since peerConnection is used without a null check. The track
     * switch is requested even when no camera opened, but a renderer is attached only when both a
     * track and a local view exist.
     */
    public void startFrontCamera() {
        setupCameraCapture(true);
        peerConnection.switchVideoTrack(localStream, true);
        if (cameraTrack != null && localView != null) {
            cameraTrack.addRenderer(new VideoRenderer(localView));
        }

    }

    /**
     * Releases the capturer, source and track without asking the connection to switch tracks.
     */
    public void stopCamera() {
        stopCameraTrack();
    }

    public void setLocalScalingType(RendererCommon.ScalingType scalingType) {
        if (localView != null) {
            ((SurfaceViewRenderer) localView).setScalingType(scalingType);
        }
    }

    /**
     * Acts only on a view already registered for this uid.
     */
    public void setRemoteScalingType(String uid, RendererCommon.ScalingType scalingType) {
        SurfaceViewRenderer viewRender = (SurfaceViewRenderer) remoteViews.get(uid);
        if (viewRender != null) {
            viewRender.setScalingType(scalingType);
        }
    }

    /**
     * Stored views are mirrored by default. The renderer is attached later by startFrontCamera, so
     * the view must be set before the camera starts. Null releases the stored view.
     */
    public void setLocalRenderer(SurfaceViewRenderer viewRender, RendererCommon.ScalingType scalingType) {//设置本地显示
        if (viewRender != null) {
            localView = viewRender;
            viewRender.setScalingType(scalingType);
            viewRender.setMirror(true);
        } else {
            if (localView != null) {
                ((SurfaceViewRenderer) localView).release();
                localView = null;
            }

        }

    }

    /**
     * A view must be registered here before its uid's stream arrives. Null releases and
     * unregisters the view for that uid.
     */
    public void setRemoteRenderer(SurfaceViewRenderer viewRender, String uid, RendererCommon.ScalingType scalingType) {//设置远程video
        if (viewRender == null) {
            SurfaceViewRenderer remoteV = (SurfaceViewRenderer) remoteViews.get(uid);
            if (remoteV != null) {
                remoteV.release();
            }
            remoteViews.remove(uid);
        } else {
            remoteViews.put(uid, viewRender);
            viewRender.setScalingType(scalingType);
        }

    }

    /**
     * The log runs at once on the caller's thread, but delivery runs on the executor, which checks
     * and sets errorReported. onConnectionError therefore fires at most once until initFactory
     * clears the flag. Once set, the flag also stops onAddStream and switchCameraDevice.
     */
    private void reportError(final String errorMessage) {
        Log.e("BMVideoInstance", "KcMedia error: " + errorMessage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!errorReported) {
                    events.onConnectionError(errorMessage);
                    errorReported = true;
                }
            }
        });
    }

    /**
     * Fills cameraSource and cameraTrack and also returns the track. Capture starts with the
     * factory's height, width and fps in that order.
     */
    private VideoTrack createCameraTrack(VideoCapturer capturer) {
        cameraSource = factory.createVideoSource(capturer);
        capturer.startCapture(videoHeight, videoWidth, videoFps);
        cameraTrack = factory.createVideoTrack(VIDEO_CAMERA_TRACK_ID, cameraSource);
        return cameraTrack;
    }

    private VideoTrack createScreenTrack(VideoCapturer capturer) {
        screenSource = factory.createVideoSource(capturer);
        // Half the display size at 10 fps; a 1080x1920 display gives 540x960.
        capturer.startCapture(screenWidth / 2, screenHeight / 2, 10);
        screenTrack = factory.createVideoTrack(VIDEO_SCREEN_TRACK_ID, screenSource);
        return screenTrack;
    }

    /**
     * Runs on the executor thread. It does nothing if the capturer is not a camera capturer or an
     * error was reported; otherwise it switches to the named device with a null handler.
     */
    private void switchCameraDevice(final String deviceName) {
        if (!(cameraCapturer instanceof CameraVideoCapturer)) {
            Log.d("BMVideoInstance", "Will not switch camera, video caputurer is not a camera");
            return;
        }

        if (errorReported || cameraCapturer == null) {
            Log.e("BMVideoInstance", "Failed to switch camera. Video: . Error : " + errorReported);
            return; // An error happened or there is no capturer.
        }
        CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) cameraCapturer;
        cameraVideoCapturer.switchCamera(null, deviceName);
    }

    /**
     * Returns false until createCameraCapturer has stored an enumerator; after that it returns
     * whatever the enumerator reports.
     */
    public boolean enableTorch(boolean enabled) {
        boolean ret = false;
        if (cameraEnumerator != null) {
            ret = cameraEnumerator.enableCameraTorchOn(enabled);
        }
        return ret;
    }

    /**
     * Returns early when sourceType already matches the request. For each device facing the
     * requested way, a switch is queued on the executor in list order, and sourceType is updated
     * at once on the caller's thread, before the switch runs. If no device matches, sourceType
     * stays as it was. Example: sourceType front, isFront false, devices front0 and back0 queue
     * one switch to back0.
     */
    public void switchCamera(boolean isFront) {
        if ((isFront && sourceType == VideoSourceType.kcVideoSourceFrontCamera) || (!isFront && sourceType == VideoSourceType.kcVideoSourceBackCamera)) {
            return;
        }
        if (cameraEnumerator != null) {
            final String[] deviceNames = cameraEnumerator.getDeviceNames();

            // Switch to each camera facing the requested way
            Logging.dev("BMVideoInstance", "Looking for front facing cameras.");
            for (final String deviceName : deviceNames) {
                if (isFront) {
                    if (cameraEnumerator.isFrontFacing(deviceName)) {
                        Logging.dev("BMVideoInstance", "Creating front facing camera capturer.");
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                switchCameraDevice(deviceName);
                            }
                        });
                        sourceType = VideoSourceType.kcVideoSourceFrontCamera;
                    }
                } else {
                    if (cameraEnumerator.isBackFacing(deviceName)) {
                        Logging.dev("BMVideoInstance", "Creating front facing camera capturer.");
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                switchCameraDevice(deviceName);
                            }
                        });
                        sourceType = VideoSourceType.kcVideoSourceBackCamera;
                    }
                }
            }
        }


    }

    /**
     * The media-file source passes 2 and every other source passes 1; this does nothing without a
     * connection.
     */
    public void startSendVideo() {
        if (peerConnection != null) {
            if (sourceType == VideoSourceType.kcVideoSourceMediaFile) {
                peerConnection.startSendLocalVideo(localStream, 2);
            } else {
                peerConnection.startSendLocalVideo(localStream, 1);
            }
        }
    }

    public void stopSendVideo() {
        if (peerConnection != null) {
            peerConnection.stopSendLocalVideo();
        }
    }

    /**
     * localView is replaced by the given view even when it is null; scaling is set only on a
     * non-null view. With enable true, the result of addRenderer is returned and sourceType
     * becomes media file. With enable false, sourceType goes back to front camera and the method
     * returns false.
     */
    public boolean playMediaFile(boolean enable, RendererCommon.ScalingType scalingType, SurfaceViewRenderer view) {
        boolean ret = false;
        if (view != null) {
            view.setScalingType(scalingType);

        }
        localView = view;
        if (movieRenderer == null) {
            movieRenderer = factory.createVideoMovieRenderer();
        }
        if (movieRenderer != null) {
            if (enable) {
                ret = movieRenderer.addRenderer(new VideoRenderer(localView));
                sourceType = VideoSourceType.kcVideoSourceMediaFile;
            } else {
                sourceType = VideoSourceType.kcVideoSourceFrontCamera;
            }
        }
        return ret;
    }

    /**
     * A new movie renderer is made from the factory on each call, so initialize must have run. The
     * result is false when none can be made or no view is registered for the uid. If adding fails,
     * the new VideoRenderer wrapper is disposed, and method is passed through as given.
     */
    public boolean addRemoteRenderer(String uid, int method) {
        boolean ret = false;
        ViewRenderer remoteVideoRenderer = factory.createVideoMovieRenderer();
        if (remoteVideoRenderer != null) {
            VideoRenderer.Callbacks remoteView = remoteViews.get(uid);
            if (remoteView != null) {
                VideoRenderer videoRenderer = new VideoRenderer(remoteView);
                ret = remoteVideoRenderer.addRenderer(videoRenderer, uid, method);
                if (!ret) {
                    videoRenderer.dispose();
                }
            }
        }
        return ret;
    }

    /**
     * sourceType holds one of these; switchCamera and startSendVideo read it.
     */
    enum VideoSourceType {
        kcVideoSourceNull,
        kcVideoSourceFrontCamera,
        kcVideoSourceBackCamera,
        kcVideoSourceMediaFile,
        kcVideoSourceScreen
    }

    /**
     * Each callback queues its work on the single executor thread, the same thread reportError
     * delivers on.
     */
    private class ConnectionObserver implements PeerConnection.Observer {
        @Override
        public void onAddStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Streams that arrive after close or after an error are ignored. More than one
                    // video track is reported as an error, and zero tracks are ignored.
                    if (peerConnection == null || errorReported) {
                        return;
                    }
                    if (stream.videoTracks.size() > 1) {
                        reportError("Weird-looking stream: " + stream);
                        return;
                    }
                    if (stream.videoTracks.size() == 1) {
                        // This path keeps one remote track in a field and attaches it only when
                        // remoteView is set.
                        remoteVideoTrack = stream.videoTracks.get(0);
                        remoteVideoTrack.setEnabled(remoteVideoEnabled);
                        if (remoteView != null) {
                            remoteVideoTrack.addRenderer(new VideoRenderer(remoteView));
                        }
                    }
                }
            });
        }

        /**
         * The view for this uid is looked up when the stream arrives, so setRemoteRenderer must
         * register it before then. A stream that comes first is kept without a renderer.
         */
        @Override
        public void onAddStream(final MediaStream stream, final String uid) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null || errorReported) {
                        return;
                    }
                    if (stream.videoTracks.size() > 1) {
                        reportError("Weird-looking stream: " + stream);
                        return;
                    }
                    if (stream.videoTracks.size() == 1) {
                        VideoTrack videotrack = stream.videoTracks.get(0);
                        // Stored by uid so closeConnection can dispose it. It is always enabled
                        // here, whatever remoteVideoEnabled holds.
                        remoteVideoTracks.put(uid, videotrack);
                        videotrack.setEnabled(true);
                        VideoRenderer.Callbacks remoteV = remoteViews.get(uid);
                        if (remoteV != null) {
                            videotrack.addRenderer(new VideoRenderer(remoteV));
                        }
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the single-track field is cleared; per-uid tracks stay in
                    // remoteVideoTracks.
                    remoteVideoTrack = null;
                }
            });
        }

        /**
         * This callback and the next do nothing.
         */
        @Override
        public void onAddTrack(MediaStream[] mediaStreams) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /**
     * Built eagerly when the class loads.
     */
    private static final VideoInstance instance = new VideoInstance();
    /**
     * Distinct IDs let the local stream hold camera and screen tracks side by side.
     */
    private static final String VIDEO_CAMERA_TRACK_ID = "CAMERATRACKID";
    private static final String VIDEO_SCREEN_TRACK_ID = "SCREENTRACKID";

    /* kcMedia thread */
    private final ScheduledExecutorService executor;

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private boolean captureStopped;
    /**
     * Keyed by uid; values are SurfaceViewRenderer instances and are cast back when used.
     */
    private Map<String, VideoRenderer.Callbacks> remoteViews;  //远程多路id/视频 数据
    private VideoRenderer.Callbacks localView;
    private VideoRenderer.Callbacks remoteView;
    private VideoRenderer.Callbacks screenView;

    private Map<String, VideoTrack> remoteVideoTracks;//远程视频数据
    private MediaStream localStream;
    private CameraEnumerator cameraEnumerator;
    private VideoCapturer cameraCapturer;
    private VideoTrack cameraTrack;
    private VideoSource cameraSource;
    private VideoTrack remoteVideoTrack;

    /**
     * Read from the factory in initFactory and used for every camera capture.
     */
    private int videoFps;
    private int videoWidth;
    private int videoHeight;

    /**
     * Display size in pixels, halved for screen capture.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Created once with the instance and passed to each new connection.
     */
    private final ConnectionObserver observer = new ConnectionObserver();

    private boolean audioEnabled;
    private boolean remoteVideoEnabled;
    /**
     * Cleared by initFactory and set by the first error delivered on the executor.
     */
    private boolean errorReported;
    private boolean closed;

    private ViewRenderer movieRenderer;//视频文件播放

    private VideoEvents events;

    /**
     * Starts as front camera and is not reset by initialize.
     */
    private VideoSourceType sourceType = VideoSourceType.kcVideoSourceFrontCamera;

    /**
     * Static and not reset by initialize, so a stored projection result outlives close.
     */
    private static int projectionResultCode;
    private static Intent projectionData = null;
    private VideoSource screenSource;
    private VideoCapturer screenCapturer;
    private VideoTrack screenTrack;
}
