/*
 * Drives one CameraX session from shared static fields: startCamera stores the options, adds an
 * inflated preview view to the host layer and binds preview, still-capture and video use cases to
 * the current activity. The other methods act on those fields, so they depend on startCamera's
 * main-thread setup having run. Results reach native code through the native invoke methods, keyed
 * by a long promise handle. Recording takes two steps: startRecord begins an mp4, stopRecord saves
 * a still beside it and then closes it, and the Finalize event reports both paths. View and
 * binding work is posted to the main looper, so calls return before it happens.
 */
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
import androidx.lifecycle.LifecycleOwner;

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

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraController
{
    /**
     * Set only when the provider future completes in startCamera; setDevicePosition does nothing
     * while it is null.
     */
    public static ProcessCameraProvider cameraProvider;
    /**
     * Bound preview use case; destroy detaches its surface but leaves the field set.
     */
    public static Preview preview;
    /**
     * Built in startCamera; while null, takePhoto reports success with an empty path and
     * stopRecord closes the recording without taking a still.
     */
    public static ImageCapture imageCapture;
    /**
     * Replaced on each lens switch by setDevicePosition; while null, startRecord returns without
     * doing anything.
     */
    public static VideoCapture<Recorder> videoCapture;
    public static CameraSelector cameraSelector;
    /**
     * The same instance startCamera received, so setDevicePosition's change to its position is
     * seen by anyone holding it.
     */
    public static CameraOptions cameraOptions;
    /**
     * Non-null only after startCamera's main-thread setup, which is what destroy and
     * setPositionAndSize check before posting work.
     */
    public static LinearLayout previewLayout;
    /**
     * Request code passed to requestPermissions when camera access is missing.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    /**
     * Set by startRecord; stopRecord closes it and sets it back to null.
     */
    private static Recording recording;
    private static String outputPath;
    /**
     * Latest video path relative to the user temp folder, set when recording starts.
     */
    private static String videoPath;
    /**
     * Path of the still that stopRecord takes, read by the Finalize handler so it can be reported
     * with the video.
     */
    private static String photoPath;
    /**
     * True from a started recording until stopRecord closes it or destroy runs. It guards both
     * startRecord and stopRecord.
     */
    private static boolean isRecording;

    public static Recording getRecording() {
        return recording;
    }

    /**
     * Returns its argument so it can be assigned and used in one expression.
     */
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

    /**
     * The recording flag is written only here, including from the main-thread callbacks.
     */
    public static boolean setRecordingActive(boolean newState) {
        isRecording = newState;
        return isRecording;
    }

    /**
     * Switches lens by rebinding the existing preview and still-capture use cases together with a
     * fresh video use case. Only "back" and "front" are matched; any other string is logged,
     * leaves the position unchanged and so reaches the early return below. Example: the back lens
     * is active and "front" arrives, so the options become FRONT and the posted rebind picks the
     * front selector.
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
        // The same position means no rebind is needed.
        if (currentDevicePosition != cameraOptions.getDevicePosition()) {
            cameraOptions.setDevicePosition(currentDevicePosition);
        } else {
            return;
        }

        // Created on the calling thread before the rebind is posted; a later startRecord records
        // through this new recorder.
        videoCapture = VideoCapture.withOutput(new Recorder.Builder().build());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CameraSelector cameraSelector = getCameraSelector(cameraOptions);
                // Use cases already bound to the old lens are released before they are bound to
                // the new one.
                cameraProvider.unbindAll();
                LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
                cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageCapture, videoCapture);
            }
        });
    }

    /**
     * Tears down on the main thread: removes the view, unbinds every use case, closes any
     * recording and clears the flag and both capture fields. Returns at once if startCamera's
     * setup never ran. The provider and the options stay set.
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
                if (cameraProvider != null) {
                    cameraProvider.unbindAll();
                }
                // Closing stops the recording, and the listener from startRecord then receives its
                // Finalize event.
                if (recording != null) {
                    recording.close();
                }
                setRecordingActive(false);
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
     * Moves and resizes the preview, scaling each value by the host pixel ratio. The int cast
     * truncates, so x 10 at ratio 2.75 gives a 27 px left margin. The layout params are cast to
     * FrameLayout params, which is the type startCamera gives them.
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
     * Starts an mp4 named by the current time under the user temp folder's camera/videos
     * directory. Returns with no callback when there is no video use case or a recording is
     * already active. The promise is kept by the event listener and settled by later events, not
     * by this call.
     */
    public static void startRecord(final long promise) {
        if (videoCapture == null || isRecording == true) {
            return;
        }

        // Fourteen digits from year to second, so two recordings started in the same second get
        // the same file name.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        File videoDir = new File(Host.getCurrentHost().gameInfo.userTempPath + "/camera/videos/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File videoFile = new File(videoDir, dateFormat.format(new Date()) + ".mp4");
        // Relative form handed to native code, with the temp folder prefix left out.
        videoPath = StringBuilderHelper.create("/camera/videos/").append(videoFile.getName()).toString();

        // Neither a file size limit nor a duration limit is set.
        FileOutputOptions output = new FileOutputOptions.Builder(videoFile).build();
        Recorder recorder = videoCapture.getOutput();

        Context ctx = Host.getCurrentHost().getContext().getApplicationContext();
        // One thread per recording delivers events in order and is shut down after Finalize.
        ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();
        Consumer<VideoRecordEvent> eventListener = new Consumer<VideoRecordEvent>() {
            public void handleEvent(final VideoRecordEvent recordEvent) {
                // A start event resolves the start promise.
                if (recordEvent instanceof VideoRecordEvent.Start) {
                    invokeStartRecordSuccessPromise(promise);
                } else {
                    // Finalize follows a close from stopRecord or destroy. A zero error code
                    // reports both paths, and photoPath is then the still that stopRecord saved
                    // just before closing.
                    if (recordEvent instanceof VideoRecordEvent.Finalize) {
                        VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) recordEvent;
                        final int error = finalizeEvent.getError();
                        if (error == 0) {
                            invokeStopRecordSuccessPromise(promise, getPhotoPath(), getVideoPath());
                        } else {
                            invokeStopRecordFailPromise(promise);
                            invokeOnStopCallback(promise);
                        }
                        listenerExecutor.shutdown();
                    } else if (!(recordEvent instanceof VideoRecordEvent.Status)) {
                        invokeStartRecordFailPromise(promise);
                        invokeOnStopCallback(promise);
                    }
                }
            }

            @Override
            public void accept(VideoRecordEvent event) {
                handleEvent(event);
            }
        };
        // The recorder refuses a second recording while one is pending or in progress.
        CameraController.recording = recorder.prepareRecording(ctx, output).start(listenerExecutor, eventListener);
        // Set as soon as start returns and before the Start event, so a second startRecord in the
        // meantime returns early.
        setRecordingActive(true);
    }

    // Callbacks implemented in native code
    public static native void invokeStartRecordSuccessPromise(long promise);
    public static native void invokeStartRecordFailPromise(long promise);
    public static native void invokeStopRecordSuccessPromise(long promise, String photoPath, String videoPath);
    public static native void invokeStopRecordFailPromise(long promise);
    public static native void invokeOnStopCallback(long promise);
    /**
     * Reports a relative path together with the requested width and height, not the size of the
     * image.
     */
    public static native void invokeTakePhotoSuccessPromise(String path, int width, int height, long promise);

    /**
     * Stopping first takes a still photo into the videos folder and closes the recording only
     * after that photo is saved, or at once without an image use case. Success reaches native
     * code through the listener registered in
     * startRecord, using that call's promise. This promise is used only for failures.
     */
    public static void stopRecord(long promise) {
        // Fails at once through both callbacks when nothing was started or the flag was already
        // cleared.
        if (recording == null || isRecording == false) {
            invokeStopRecordFailPromise(promise);
            invokeOnStopCallback(promise);
            return;
        }

        File videoDir = new File(Host.getCurrentHost().gameInfo.userTempPath + "/camera/videos/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Same second-resolution naming as the video but with a .jpg extension, so the still sits
        // beside the mp4.
        File photoFile = new File(videoDir, dateFormat.format(new Date()) + ".jpg");
        photoPath = StringBuilderHelper.create("/camera/videos/").append(photoFile.getName()).toString();
        ImageCapture.OutputFileOptions output = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
        // The callbacks run on the main thread, and the recording is closed only from
        // onImageSaved, so the still is taken while video is still being written.
        if (imageCapture != null) {
            imageCapture.takePicture(output, ContextCompat.getMainExecutor(Host.getCurrentHost().getContext()), new ImageCapture.OnImageSavedCallback() {

                // The active flag is cleared here, so a failed capture leaves the recording
                // running and stopRecord can be called again.
                @Override
                public void onImageSaved(ImageCapture.OutputFileResults output1) {
                    getRecording().close();
                    setRecording(null);
                    setRecordingActive(false);
                }
                @Override
                public void onError(ImageCaptureException exception){
                    invokeStopRecordFailPromise(promise);
                    invokeOnStopCallback(promise);
                }
            });
        } else {
            // Without a still-capture use case the recording is closed at once.
            getRecording().close();
            setRecording(null);
            setRecordingActive(false);
        }
    }

    /**
     * Captures a JPEG into camera/images under the user temp folder and reports its relative path
     * with the requested width and height. With no options nothing is reported; with no
     * still-capture use case success comes back with an empty path. A capture error fires only the
     * stop callback.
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
        File imagesDir = new File(Host.getCurrentHost().gameInfo.userTempPath + "/camera/images/");
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        File imageFile = new File(imagesDir, dateFormat.format(new Date()) + ".jpg");
        ULog.debug("java_camera", imageFile.getAbsolutePath());
        ImageCapture.OutputFileOptions output = new ImageCapture.OutputFileOptions.Builder(imageFile).build();

        imageCapture.takePicture(output, ContextCompat.getMainExecutor(Host.getCurrentHost().getContext()), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults result) {
                // Only front-lens photos are decoded and written again.
                if (cameraOptions.getDevicePosition() == CameraPosition.FRONT) {
                    // Mirror front camera photos horizontally and overwrite the saved file
                    Bitmap original = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    // An undecodable file skips the success callback and is reported like a capture error.
                    if (original == null) {
                        ULog.error("java_camera", "Original bitmap is null");
                        invokeOnStopCallback(promise);
                        return;
                    }
                    Matrix matrix = new Matrix();
                    // Scaling x by -1 flips left to right; createBitmap applies this with
                    // filtering over the full width and height.
                    matrix.postScale(-1.0F, 1.0F);
                    Bitmap mirrored = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                            matrix, true);
                    File targetFile = imageFile;
                    if (mirrored != null && targetFile != null) {
                        FileOutputStream stream = null;
                        try {
                            stream = new FileOutputStream(targetFile);
                            // Quality 100 re-encodes the whole image over the file CameraX wrote.
                            mirrored.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            // A write error is only logged, and the success callback below still
                            // reports the path.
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
                // The size sent is the requested one, not the bitmap's: options of 300 by 400 send
                // 300 and 400 whatever resolution was captured.
                invokeTakePhotoSuccessPromise(StringBuilderHelper.create("/camera/images/").append(imageFile.getName()).toString(), cameraOptions.getWidth(), cameraOptions.getHeight(), promise);
            }
            @Override
            public void onError(ImageCaptureException exception){
                invokeOnStopCallback(promise);
            }
        });
    }

    /**
     * Returns whether setup was scheduled. False means no context, no activity or no permission;
     * in the last case a permission request is made and the call has to be repeated once access is
     * granted. On true the view and the binding are built later on the main thread, so neither is
     * ready when this returns.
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
        // Stored before the permission check, so the options are kept even when this returns
        // false.
        CameraController.cameraOptions = options;
        final boolean hasCameraPermission = HostManager.getCameraGranted();
        if (!hasCameraPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            ULog.debug("java_camera", "don't hava camera permissions");
            return false;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run() {
                ImageCapture imageCaptureUseCase = new ImageCapture.Builder().build();
                configureFlash(imageCaptureUseCase, options);
                CameraController.imageCapture = imageCaptureUseCase;
                // Stills are cropped to the requested ratio: 300 by 400 gives 3:4.
                imageCaptureUseCase.setCropAspectRatio(new Rational(options.getWidth(), options.getHeight()));

                VideoCapture<Recorder> videoCaptureInstance = CameraController.videoCapture = VideoCapture.withOutput(new Recorder.Builder().build());
                LinearLayout cameraViewLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.camera_view, null);

                PreviewView cameraPreviewView = (PreviewView)cameraViewLayout.findViewById(R.id.previewView);

                // Converted with PixelUtil.toPx here, while setPositionAndSize later scales by the
                // host pixel ratio.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PixelUtil.toPx(options.getWidth()), PixelUtil.toPx(options.getHeight()));
                layoutParams.leftMargin = PixelUtil.toPx(options.getX());
                layoutParams.topMargin = PixelUtil.toPx(options.getY());
                cameraViewLayout.setLayoutParams(layoutParams);

                Host.getCurrentHost().addViewToHostLayer(cameraViewLayout);

                Preview previewInstance = new Preview.Builder().build();
                CameraController.preview = previewInstance;
                CameraController.previewLayout = cameraViewLayout;
                // 将PreviewView的SurfaceProvider设置为Preview
                previewInstance.setSurfaceProvider(cameraPreviewView.getSurfaceProvider());

                // Grouping the three use cases under the preview's viewport keeps stills and video
                // cropped to what the preview shows; getViewPort can return null, and the group is
                // then built without one.
                UseCaseGroup.Builder groupBuilder = new UseCaseGroup.Builder()
                        .addUseCase(previewInstance)
                        .addUseCase(imageCaptureUseCase)
                        .addUseCase(videoCaptureInstance);
                androidx.camera.core.ViewPort viewPort = cameraPreviewView.getViewPort(previewInstance.getTargetRotation());
                if (viewPort != null) {
                    groupBuilder.setViewPort(viewPort);
                }
                UseCaseGroup useCaseGroup = groupBuilder.build();

                CameraSelector cameraSelector = getCameraSelector(options);

                // The provider future is created once per process and reused by later starts.
                final ListenableFuture<ProcessCameraProvider> chainedFuture = ProcessCameraProvider.getInstance(activity);

                final Activity lifecycleActivity = activity;
                // Runs on the main thread once the provider is ready: stores it, clears earlier
                // bindings and binds the group to the activity's lifecycle. A failure only prints
                // a stack trace, with no callback.
                chainedFuture.addListener(() -> {
                    try {
                        ProcessCameraProvider provider = chainedFuture.get();
                        CameraController.cameraProvider = provider;
                        provider.unbindAll();
                        provider.bindToLifecycle((LifecycleOwner)lifecycleActivity, cameraSelector, useCaseGroup);
                    } catch (InterruptedException | ExecutionException error) {
                        error.printStackTrace();
                    }
                }, ContextCompat.getMainExecutor(lifecycleActivity));
            }
        });
        return true;
    }

    /**
     * Public entry point that delegates to applyFlashMode.
     */
    public static void configureFlash(ImageCapture imageCapture, CameraOptions options) {
        applyFlashMode(imageCapture, options);
    }

    /**
     * Public entry point that delegates to buildCameraSelector.
     */
    public static CameraSelector getCameraSelector(CameraOptions options) {
        return buildCameraSelector(options);
    }

    /**
     * Maps the options' position to the library's default front or back selector, with back as the
     * fallback.
     */
    private static CameraSelector buildCameraSelector(CameraOptions options) {
        CameraPosition position = options.getDevicePosition();
        CameraSelector primarySelector;
        switch (position) {
            case FRONT:
                primarySelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                break;
            case BACK:
                primarySelector = CameraSelector.DEFAULT_BACK_CAMERA;
                break;
            default:
                primarySelector = CameraSelector.DEFAULT_BACK_CAMERA;
        }
        return primarySelector;
    }

    /**
     * Passes a numeric mode to setFlashMode for each FlashMode; any value outside the three cases
     * gets the same mode as AUTO.
     */
    private static void applyFlashMode(ImageCapture imageCapture, CameraOptions options) {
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
