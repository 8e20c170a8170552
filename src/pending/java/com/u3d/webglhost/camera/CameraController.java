package com.u3d.webglhost.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.Rational;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.HostManager;
import com.u3d.webglhost.R;
import com.u3d.webglhost.StringBuilderHelper;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.PixelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AbstractSourceHolder;
import unnamed.AdSource;
import unnamed.AppContextHolder2;
import unnamed.AppUtils;
import unnamed.BackgroundExecutor;
import unnamed.BridgeAdapter;
import unnamed.CallbackAdapter2;
import unnamed.CameraBackend;
import unnamed.CameraInitInfo;
import unnamed.CameraProviderManager;
import unnamed.CameraSelector;
import unnamed.ChainedFuture;
import unnamed.Checks;
import unnamed.ConfigBundle;
import unnamed.Consumer3;
import unnamed.DirectExecutor;
import unnamed.Dispatcher2;
import unnamed.EncoderFactory;
import unnamed.ExecutorProvider;
import unnamed.ExecutorRegistry;
import unnamed.FileOutputOptions;
import unnamed.FileOutputSpec;
import unnamed.FunctionWrapper;
import unnamed.ImageCaptureCallback;
import unnamed.ImageCaptureUseCase;
import unnamed.ImageException;
import unnamed.ImageOutputSettings;
import unnamed.IteratorErrors;
import androidx.lifecycle.LifecycleOwner;
import unnamed.OutputResult;
import unnamed.PermissionHelper;
import unnamed.Preview;
import unnamed.PreviewConfig;
import unnamed.RecordFinalizeEvent;
import unnamed.RecorderState;
import unnamed.Recording;
import unnamed.RecordingRecord;
import unnamed.RenderSource;
import unnamed.ResultBundle;
import unnamed.ScopedRequest;
import unnamed.ShapeParser;
import unnamed.StateRunnable;
import unnamed.StringConcat;
import unnamed.TraceNames;
import unnamed.UseCase;
import unnamed.UseCaseBuilder;
import unnamed.UseCaseGroupBuilder;
import unnamed.VideoCapture;
import unnamed.VideoCaptureBuilder;
import unnamed.VideoCaptureConfig;
import unnamed.VideoCaptureDefaults;
import unnamed.VideoRecorder;
import kotlin.jvm.internal.Intrinsics;
import androidx.camera.core.Logger;
import androidx.camera.core.impl.utils.ContextUtil;

/**
 * Static holder for one camera session shared by the host: the preview view, the bound use cases
 * and the current recording. startCamera fills most of it, and destroy releases the binding. Every
 * view or binding change is posted to the main looper.
 */
public class CameraController
{
    /**
     * Set only after the provider future from startCamera resolves. Until then setDevicePosition
     * does nothing.
     */
    public static CameraProviderManager cameraProvider;
    public static Preview preview;
    public static ImageCaptureUseCase imageCapture;
    public static VideoCapture videoCapture;
    public static CameraSelector cameraSelector;
    public static CameraOptions cameraOptions;
    public static LinearLayout previewLayout;
    /**
     * Request code passed with the CAMERA permission request in startCamera.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static Recording recording;
    private static String outputPath;
    private static String videoPath;
    private static String photoPath;
    /**
     * True from a started recording until the photo taken in stopRecord is saved. It guards both
     * startRecord and stopRecord.
     */
    private static boolean isRecording;

    public static Recording getRecording() {
        return recording;
    }

    public static Recording setRecording(Recording recording) {
        CameraController.recording = recording;
        return recording;
    }

    public static String getPhotoPath() {
        return photoPath;
    }

    public static String getVideoPath() {
        return videoPath;
    }

    public static boolean setRecordingActive(boolean newState) {
        isRecording = newState;
        return isRecording;
    }

    /**
     * Switches between "back" and "front" and rebinds preview, photo capture and a fresh video
     * capture to the new camera. Any other string, or the position already in use, returns without
     * rebinding.
     */
    public static void setDevicePosition(String devicePosition) {
        if (cameraProvider == null) {
            return;
        }
        final Activity activity = Host.getCurrentHost().getCurrentActivity();
        if (activity == null) {
            return;
        }
        CameraPosition currentDevicePosition = cameraOptions.getDevicePosition();
        if (devicePosition.equals("back")) {
            currentDevicePosition = CameraPosition.BACK;
        } else if (devicePosition.equals("front")) {
            currentDevicePosition = CameraPosition.FRONT;
        } else {
            ULog.debug("java_camera", "unknown camera devicePosition");
        }
        if (currentDevicePosition != cameraOptions.getDevicePosition()) {
            cameraOptions.setDevicePosition(currentDevicePosition);
        } else {
            return;
        }

        // The video use case is rebuilt with its own recorder before the rebind. Preview and
        // imageCapture are reused as they are.
        EncoderFactory defaultEncoderFactory = VideoRecorder.DEFAULT_ENCODER_FACTORY;
        ExecutorProvider executorProvider = ExecutorRegistry.getInstance();
        VideoRecorder recorder = new VideoRecorder(executorProvider.backgroundExecutor(), defaultEncoderFactory, defaultEncoderFactory);
        VideoCaptureDefaults videoCaptureDefaults = VideoCapture.DEFAULTS;
        VideoCaptureBuilder videoCaptureBuilder = new VideoCaptureBuilder(recorder);
        videoCapture = new VideoCapture(new VideoCaptureConfig(ConfigBundle.from(videoCaptureBuilder.mutableConfig)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CameraSelector cameraSelector = getCameraSelector(cameraOptions);
                cameraProvider.unbindAll();
                CameraProviderManager provider = cameraProvider;
                LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
                UseCase[] useCases = new UseCase[3];
                Preview currentPreview = preview;
                int operatingMode = 0;
                useCases[0] = currentPreview;
                useCases[1] = imageCapture;
                useCases[2] = videoCapture;
                Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
                Intrinsics.checkNotNullParameter(cameraSelector, "cameraSelector");
                Trace.beginSection(TraceNames.sectionName("CX:bindToLifecycle"));
                try {
                    // Binding a single camera is refused while the camera runs in concurrent mode
                    CameraInitInfo cameraX = provider.cameraX;
                    if (cameraX != null) {
                        CameraBackend cameraBackend = cameraX.cameraFactory;
                        if (cameraBackend == null) {
                            throw new IllegalStateException("CameraX not initialized yet.");
                        }
                        operatingMode = cameraBackend.coordinator.operatingMode;
                    }
                    // Mode 2 is rejected. Otherwise mode 1 is set before all three use cases are
                    // bound.
                    if (operatingMode == 2) {
                        throw new UnsupportedOperationException("bindToLifecycle for single camera is not supported in concurrent camera mode, call unbindAll() first");
                    }
                    CameraProviderManager.setCameraOperatingMode(provider, 1);
                    provider.bindToLifecycle(lifecycleOwner, cameraSelector, null, Dispatcher2.DEFAULT, Arrays.copyOf(useCases, 3));
                } finally {
                    Trace.endSection();
                }
            }
        });
    }

    /**
     * No-op until startCamera has created the preview layout. Removal and unbinding run later on
     * the main thread. The preview object and the provider are kept; only the surface provider is
     * detached.
     */
    public static void destroy() {
        if (previewLayout == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) previewLayout.getParent();
                if (parent != null) {
                    parent.removeView(previewLayout);
                }
                cameraProvider.unbindAll();
                if (imageCapture != null) {
                    imageCapture = null;
                }
                if (videoCapture != null) {
                    videoCapture = null;
                }
                preview.setSurfaceProvider(null);
            }
        });
    }

    /**
     * Arguments are in page units. Each is multiplied by the host pixel ratio and truncated, so x
     * = 10 with ratio 2.75 gives a left margin of 27 px.
     */
    public static void setPositionAndSize(final int x, final int y, final int width, final int height) {
        if (previewLayout == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
                layoutParams.leftMargin = (int)(x * HostManager.getPixelRatio());
                layoutParams.topMargin = (int)(y * HostManager.getPixelRatio());
                layoutParams.width = (int)(width * HostManager.getPixelRatio());
                layoutParams.height = (int)(height * HostManager.getPixelRatio());
                previewLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Records into userTempPath + "/camera/videos/<yyyyMMddHHmmss>.mp4". Returns without calling
     * the promise when there is no video use case or a recording is already active. The promise is
     * resolved later by recorder events, not here.
     */
    public static void startRecord(final long promise) {
        if (videoCapture == null || isRecording == true) {
            return;
        }

        // Names have one-second resolution, so two recordings started in the same second get the
        // same file name.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        File videoDir = new File(StringConcat.concat(new StringBuilder(), Host.getCurrentHost().gameInfo.userTempPath, "/camera/videos/"));
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File videoFile = new File(videoDir, dateFormat.format(new Date()) + ".mp4");
        // The path handed to native code is relative to userTempPath.
        videoPath = StringBuilderHelper.create("/camera/videos/").append(videoFile.getName()).toString();

        Long defaultLimit = 0L;
        if (!"".isEmpty()) {
            String message = "Missing required properties:".concat("");
            throw new IllegalStateException(message);
        }
        long fileSizeLimit = defaultLimit;
        long durationLimit = defaultLimit;
        // Both the file size limit and the duration limit are passed as 0.
        FileOutputSpec outputSpec = new FileOutputSpec(videoFile, fileSizeLimit, durationLimit);
        FileOutputOptions output = new FileOutputOptions(outputSpec);
        VideoRecorder recorder = (VideoRecorder) videoCapture.getOutput();

        Context ctx = ContextUtil.getApplicationContext(Host.getCurrentHost().getContext());
        // Recorder events arrive on a new single-thread executor per recording, not on the main
        // thread.
        ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();
        Consumer3 eventListener = new Consumer3() {
            public void handleEvent(final AbstractSourceHolder recordEvent) {
                // A ScopedRequest event resolves the start promise.
                if (recordEvent instanceof ScopedRequest) {
                    invokeStartRecordSuccessPromise(promise);
                } else {
                    // A finalize event with error code 0 resolves the stop using this start call's
                    // promise handle, together with the photo path set by stopRecord.
                    if (recordEvent instanceof RecordFinalizeEvent) {
                        RecordFinalizeEvent finalizeEvent = (RecordFinalizeEvent) recordEvent;
                        final int error = finalizeEvent.errorCode;
                        if (error == 0) {
                            invokeStopRecordSuccessPromise(promise, getPhotoPath(), getVideoPath());
                        }
                    } else {
                        invokeStartRecordFailPromise(promise);
                        invokeOnStopCallback(promise);
                    }
                }
            }

            @Override
            public void accept(Object event) {
                handleEvent((AbstractSourceHolder) event);
            }
        };
        Checks.checkNotNull(listenerExecutor, "Listener Executor can't be null.");
        int startError;
        RecordingRecord existingRecord;
        long recordingId;
        IOException errorCause;
        // The id is taken and the recorder state checked under the recorder lock, so concurrent
        // starts get distinct ids even when they fail.
        synchronized (recorder.lock) {
            recordingId = recorder.lastRecordingId + 1L;
            recorder.lastRecordingId = recordingId;
            int ordinal = recorder.state.ordinal();
            startError = 0;
            existingRecord = null;
            // Ordinals 0, 3, 6, 7 and 8 accept a new pending recording. Ordinals 1 and 2 already
            // have a pending one, and 4 and 5 an active one. Every path in the first group breaks
            // out, so it never falls into case 1.
            switch (ordinal) {
                case 0:
                case 3:
                case 6:
                case 7:
                case 8:
                    {
                        RecorderState currentState = recorder.state;
                        RecorderState idling = RecorderState.IDLING;
                        // An idle recorder must hold neither an active nor a pending record.
                        if (currentState == idling) {
                            Checks.checkState("Expected recorder to be idle but a recording is either pending or in progress.",
                                    recorder.activeRecord == null && recorder.pendingRecord == null);
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            RecordingRecord record = new RecordingRecord(output, listenerExecutor, eventListener, recordingId);
                            record.initializeRecording(ctx);
                            recorder.pendingRecord = record;
                            RecorderState previousState = recorder.state;
                            // From IDLING or ERROR the recorder moves to PENDING_RECORDING and a
                            // state task is queued on its sequential executor. From the other
                            // accepted states only the state changes.
                            if (previousState == idling) {
                                recorder.setState(RecorderState.PENDING_RECORDING);
                                recorder.sequentialExecutor.execute(new StateRunnable(recorder, 0));
                                errorCause = null;
                                break;
                            }
                            if (previousState == RecorderState.ERROR) {
                                recorder.setState(RecorderState.PENDING_RECORDING);
                                recorder.sequentialExecutor.execute(new StateRunnable(recorder, 1));
                                errorCause = null;
                                break;
                            }
                            recorder.setState(RecorderState.PENDING_RECORDING);
                            errorCause = null;
                            break;
                        } catch (IOException e) {
                            errorCause = e;
                            startError = 5;
                            break;
                        }
                    }
                case 1:
                case 2:
                    {
                        existingRecord = recorder.pendingRecord;
                        errorCause = null;
                        break;
                    }
                case 4:
                case 5:
                    existingRecord = recorder.activeRecord;
                    errorCause = null;
                    break;
                default:
                    errorCause = null;
                    break;
            }
        }
        // Thrown after the lock is released. By then videoPath already names the new file.
        if (existingRecord != null) {
            throw new IllegalStateException("A recording is already in progress. Previous recordings must be stopped before a new recording can be started.");
        }
        Recording recordingResult;
        if (startError != 0) {
            Logger.w("Recorder", "Recording was started when the Recorder had encountered error " + errorCause);
            recorder.finalizePendingRecording(new RecordingRecord(output, listenerExecutor, eventListener, recordingId), startError);
            recordingResult = new Recording(recorder, recordingId, output, true);
        } else {
            recordingResult = new Recording(recorder, recordingId, output, false);
        }
        // Stored and flagged active even when startError is non-zero.
        CameraController.recording = recordingResult;
        setRecordingActive(true);
    }

    // Callbacks implemented in native code
    public static native void invokeStartRecordSuccessPromise(long promise);
    public static native void invokeStartRecordFailPromise(long promise);
    /**
     * Both paths are relative to userTempPath.
     */
    public static native void invokeStopRecordSuccessPromise(long promise, String photoPath, String videoPath);
    public static native void invokeStopRecordFailPromise(long promise);
    public static native void invokeOnStopCallback(long promise);
    public static native void invokeTakePhotoSuccessPromise(String path, int width, int height, long promise);

    /**
     * Stopping first takes a still photo into the videos folder and closes the recording only
     * after that photo is saved. Success reaches native code through the listener registered in
     * startRecord, using that call's promise. This promise is used only for failures.
     */
    public static void stopRecord(long promise) {
        if (recording == null || isRecording == false) {
            invokeStopRecordFailPromise(promise);
            invokeOnStopCallback(promise);
            return;
        }

        File videoDir = new File(StringConcat.concat(new StringBuilder(), Host.getCurrentHost().gameInfo.userTempPath, "/camera/videos/"));
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        File photoFile = new File(videoDir, dateFormat.format(new Date()) + ".jpg");
        // Set before the capture so the finalize event can report it.
        photoPath = StringBuilderHelper.create("/camera/videos/").append(photoFile.getName()).toString();
        RenderSource output = new RenderSource(photoFile);
        if (imageCapture != null) {
            imageCapture.takePicture(output, Executors.newSingleThreadExecutor(), new ImageCaptureCallback() {
                @Override
                public void onCaptureStarted() {}

                @Override
                public void onCaptureProcessProgressed(int progress) {}

                @Override
                public void onPostviewBitmapAvailable(Bitmap bitmap) {}

                // The active flag is cleared only here, so a failed capture leaves the recording
                // running and stopRecord can be called again.
                @Override
                public void onImageSaved(OutputResult output1) {
                    getRecording().close();
                    setRecording(null);
                    setRecordingActive(false);
                }
                @Override
                public void onError(ImageException exception){
                    invokeStopRecordFailPromise(promise);
                    invokeOnStopCallback(promise);
                }
            });
        }
    }

    /**
     * Saves a JPEG to userTempPath + "/camera/images/<yyyyMMddHHmmss>.jpg" and passes its relative
     * path with the configured width and height, not the image's real size. Without an image use
     * case the promise gets an empty path.
     */
    public static void takePhoto(String secret, long promise) {
        if (cameraOptions == null) {
            return;
        }
        if (imageCapture == null) {
            invokeTakePhotoSuccessPromise("", cameraOptions.getWidth(), cameraOptions.getHeight(), promise);
            return;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        File imagesDir = new File(StringConcat.concat(new StringBuilder(), Host.getCurrentHost().gameInfo.userTempPath, "/camera/images/"));
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        File imageFile = new File(imagesDir, dateFormat.format(new Date()) + ".jpg");
        ULog.debug("java_camera", imageFile.getAbsolutePath());
        RenderSource output = new RenderSource(imageFile);

        // The callback runs on the main executor, so the front-camera decode and re-encode below
        // happen on the main thread.
        imageCapture.takePicture(output, ContextCompat.getMainExecutor(Host.getCurrentHost().getContext()), new ImageCaptureCallback() {
            @Override
            public void onCaptureStarted() { }
            @Override
            public void onCaptureProcessProgressed(int i) { }
            @Override
            public void onPostviewBitmapAvailable(Bitmap bitmap) { }
            @Override
            public void onImageSaved(OutputResult result) {
                if (cameraOptions.getDevicePosition() == CameraPosition.FRONT) {
                    // Mirror front camera photos horizontally and overwrite the saved file
                    Bitmap original = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    // Throwing here skips the success callback for this photo.
                    if (original == null) {
                        throw new IllegalArgumentException("Original bitmap is null");
                    }
                    Matrix matrix = new Matrix();
                    // Scaling x by -1 swaps left and right. createBitmap with this matrix keeps
                    // the original width and height.
                    matrix.postScale(-1.0F, 1.0F);
                    Bitmap mirrored = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                            matrix, true);
                    File targetFile = imageFile;
                    if (mirrored != null && targetFile != null) {
                        FileOutputStream stream = null;
                        try {
                            stream = new FileOutputStream(targetFile);
                            // Quality 100 re-encodes the whole file. A write error is only logged,
                            // and success is still reported.
                            mirrored.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            ULog.error("BitmapUtils", "Error saving bitmap to file", e);
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    ULog.error("BitmapUtils", "Error closing file output stream", e);
                                }
                            }
                        }
                    } else {
                        ULog.error("BitmapUtils", "Bitmap or file is null");
                    }
                }
                invokeTakePhotoSuccessPromise(StringBuilderHelper.create("/camera/images/").append(imageFile.getName()).toString(), cameraOptions.getWidth(), cameraOptions.getHeight(), promise);
            }
            @Override
            public void onError(ImageException exception){
                invokeOnStopCallback(promise);
            }
        });
    }

    /**
     * Returns false when there is no context or activity, or when the camera permission is
     * missing. In the last case the permission is requested and the caller must start again after
     * it is granted. True only means setup was posted; binding completes asynchronously.
     */
    public static boolean startCamera(final CameraOptions options) {
        if (Host.getCurrentHost().getContext() == null) {
            return false;
        }
        // 取相机权限
        final Activity activity = Host.getCurrentHost().getCurrentActivity();
        if (activity == null) {
            return false;
        }
        // Stored before the permission check, so a refused start still replaces the options.
        CameraController.cameraOptions = options;
        final boolean hasCameraPermission = HostManager.getCameraGranted();
        if (!hasCameraPermission) {
            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            ULog.debug("java_camera", "don't hava camera permissions");
            return false;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run() {
                ImageCaptureUseCase imageCaptureUseCase = new UseCaseBuilder(1).build();
                configureFlash(imageCaptureUseCase, options);
                CameraController.imageCapture = imageCaptureUseCase;
                // The capture aspect ratio follows the requested preview width and height.
                imageCaptureUseCase.targetRational = new Rational(options.getWidth(), options.getHeight());

                EncoderFactory defaultEncoderFactory = VideoRecorder.DEFAULT_ENCODER_FACTORY;
                ExecutorProvider executorProvider = ExecutorRegistry.getInstance();
                VideoRecorder recorder = new VideoRecorder(executorProvider.backgroundExecutor(), defaultEncoderFactory, defaultEncoderFactory);
                VideoCaptureDefaults videoCaptureDefaults = VideoCapture.DEFAULTS;
                VideoCaptureBuilder videoCaptureBuilder = new VideoCaptureBuilder(recorder);
                VideoCapture videoCaptureInstance = CameraController.videoCapture = new VideoCapture(new VideoCaptureConfig(ConfigBundle.from(videoCaptureBuilder.mutableConfig)));
                imageCaptureUseCase.targetRational = new Rational(options.getWidth(), options.getHeight());
                LinearLayout cameraViewLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.camera_view, null);

                PreviewView cameraPreviewView = (PreviewView)cameraViewLayout.findViewById(R.id.previewView);

                // Sizes and margins go through PixelUtil.toPx here, whereas setPositionAndSize
                // multiplies by the host pixel ratio.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PixelUtil.toPx(options.getWidth()), PixelUtil.toPx(options.getHeight()));
                layoutParams.leftMargin = PixelUtil.toPx(options.getX());
                layoutParams.topMargin = PixelUtil.toPx(options.getY());
                cameraViewLayout.setLayoutParams(layoutParams);

                Host.getCurrentHost().addViewToHostLayer(cameraViewLayout);

                UseCaseBuilder previewBuilder = new UseCaseBuilder(2);
                PreviewConfig previewConfig = new PreviewConfig(ConfigBundle.from(previewBuilder.mutableConfig));
                ImageOutputSettings.validateConfig(previewConfig);
                Preview previewInstance = new Preview(previewConfig);
                previewInstance.surfaceExecutor = Preview.DEFAULT_SURFACE_EXECUTOR;
                CameraController.preview = previewInstance;
                CameraController.previewLayout = cameraViewLayout;
                // 将PreviewView的SurfaceProvider设置为Preview
                previewInstance.setSurfaceProvider(cameraPreviewView.getSurfaceProvider());

                UseCaseGroupBuilder groupBuilder = new UseCaseGroupBuilder();
                groupBuilder.useCases.add(previewInstance);
                groupBuilder.useCases.add(imageCaptureUseCase);
                groupBuilder.useCases.add(videoCaptureInstance);
                // The view port comes from the PreviewView at the preview's target rotation and is
                // shared by all three use cases.
                groupBuilder.viewPort = cameraPreviewView.getViewPort(((ImageOutputSettings) previewInstance.currentConfig).getTargetRotation());
                ArrayList useCases = groupBuilder.useCases;
                Checks.checkArgument("UseCase must not be empty.", !useCases.isEmpty());
                ArrayList effects = groupBuilder.effects;
                // Effects are not supported: any entry throws.
                Iterator iterator = effects.iterator();
                if (iterator.hasNext()) {
                    throw IteratorErrors.fromNext(iterator);
                }
                ResultBundle useCaseGroup = new ResultBundle(groupBuilder.viewPort, useCases, effects);

                CameraSelector cameraSelector = getCameraSelector(options);

                Activity activityInstance = activity;
                CameraProviderManager unusedInstance = CameraProviderManager.instance;
                Intrinsics.checkNotNullParameter(activityInstance, "context");

                CameraProviderManager cameraProviderManager = CameraProviderManager.instance;
                AdSource cameraProviderFutureSource;
                // The provider future is created once under the manager lock and reused by later
                // starts.
                synchronized (cameraProviderManager.lock) {
                    cameraProviderFutureSource = cameraProviderManager.future;
                    if (cameraProviderFutureSource == null) {
                        CameraInitInfo initInfo = new CameraInitInfo(activityInstance);
                        cameraProviderFutureSource = AppContextHolder2.resolveFuture(new CallbackAdapter2(26, cameraProviderManager, initInfo));
                        cameraProviderManager.future = cameraProviderFutureSource;
                    }
                }

                BackgroundExecutor providerMapper = new BackgroundExecutor(activityInstance, 0);
                FunctionWrapper transformFn = new FunctionWrapper(providerMapper, 1);
                DirectExecutor callbackExec = AppUtils.getDirectExecutor();
                final ChainedFuture chainedFuture = ShapeParser.transform(cameraProviderFutureSource, new BridgeAdapter(transformFn, 20), callbackExec);

                final Activity lifecycleActivity = activity;
                // Runs on the main thread. On failure the error is only printed, cameraProvider
                // keeps its previous value and nothing is bound.
                chainedFuture.addListener(() -> {
                    try {
                        CameraProviderManager provider = (CameraProviderManager) chainedFuture.get();
                        CameraController.cameraProvider = provider;
                        // Unbinding first drops use cases left from an earlier start before the
                        // new group is bound.
                        provider.unbindAll();
                        provider.bind((LifecycleOwner)lifecycleActivity, cameraSelector, useCaseGroup);
                    } catch (InterruptedException | ExecutionException error) {
                        error.printStackTrace();
                    }
                }, ContextCompat.getMainExecutor(lifecycleActivity));
            }
        });
        return true;
    }

    public static void configureFlash(ImageCaptureUseCase imageCapture, CameraOptions options) {
        applyFlashMode(imageCapture, options);
    }

    public static CameraSelector getCameraSelector(CameraOptions options) {
        return buildCameraSelector(options);
    }

    /**
     * A null position throws NullPointerException from the switch. Anything other than FRONT uses
     * the back camera.
     */
    private static CameraSelector buildCameraSelector(CameraOptions options) {
        CameraPosition position = options.getDevicePosition();
        CameraSelector primarySelector;
        switch (position) {
            case FRONT:
                primarySelector = CameraSelector.FRONT_SELECTOR;
                break;
            case BACK:
                primarySelector = CameraSelector.BACK_SELECTOR;
                break;
            default:
                primarySelector = CameraSelector.BACK_SELECTOR;
        }
        return primarySelector;
    }

    /**
     * ON maps to 1, AUTO to 0, OFF to 2, and any other value to 0. A null flash throws
     * NullPointerException from the switch.
     */
    private static void applyFlashMode(ImageCaptureUseCase imageCapture, CameraOptions options) {
        FlashMode flashMode = options.getFlash();
        switch (flashMode) {
            case ON:
                imageCapture.setFlashMode(1);
                break;
            case AUTO:
                imageCapture.setFlashMode(0);
                break;
            case OFF:
                imageCapture.setFlashMode(2);
                break;
            default:
                imageCapture.setFlashMode(0);
                break;
        }
    }
}
