/*
 * Shows a natively controlled video inside a RelativeLayout added to the host's view layer, and
 * reports playback events back through native callbacks keyed by a handle. The constructor
 * converts the geometry to pixels, downloads any poster on the calling thread, then posts view
 * creation to the UI thread. When the media is prepared, the prepared listener applies seek, rate,
 * autoplay, mute and loop, then sizes the video view with applyObjectFit. Public controls do
 * nothing until the views exist, and again after release clears them. Fullscreen entry, exit and
 * destroy are posted to the UI thread, and the original geometry and requested orientation are
 * saved so they can be restored.
 */
package com.u3d.webglhost.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.PixelUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import unnamed.LayoutParamsFactory;
import unnamed.VideoActionRunnable;

public class Video {
    /**
     * Passed to every native callback so native code can match each event to its own video object.
     */
    private final long nativeHandle;
    /**
     * Pixel geometry captured at construction; restoreWindow uses it to return from fullscreen.
     */
    private int originalX;
    private int originalY;
    private int originalWidth;
    private int originalHeight;
    /**
     * Natural video size, zero until the prepared callback stores it; restoreWindow reuses it to
     * recompute the fit.
     */
    private int videoWidth;
    private int videoHeight;

    private String objectFit;

    /**
     * Times and durations passed to these are whole seconds, truncated from milliseconds by the
     * callers in this class.
     */
    public native void invokeOnEnded(long id);
    public native void invokeOnError(long id, String error);
    public native void invokeOnProgress(long id, int buffered, int duration);
    public native void invokeOnTimeUpdate(long id, int currentTime, int duration);
    public native void invokeOnWaiting(long id);

    /**
     * The requested orientation from before fullscreen, put back by restoreWindow, and by release
     * if still fullscreen.
     */
    private int savedOrientation;

    private RelativeLayout container = null;
    private CustomVideoView videoView = null;
    private ImageView posterView = null;

    private boolean fullscreen = false;

    public Video(VideoArgs args, long id) {
        // Converts the caller's args in place, so createViews and handlePrepared later read pixel
        // values from the same object.
        args.x = PixelUtil.toPixels(args.x);
        args.y = PixelUtil.toPixels(args.y);
        args.width = PixelUtil.toPixels(args.width);
        args.height = PixelUtil.toPixels(args.height);

        // Set the Native Video Identifier
        this.nativeHandle = id;

        // Save initial values
        originalX = args.x;
        originalY = args.y;
        originalWidth = args.width;
        originalHeight = args.height;
        objectFit = args.objectFit;

        // Get the main activity
        Host host = Host.getCurrentHost();
        Context ctx = host.getContext();
        Activity activity = (Activity)ctx;

        //Used to hold the poster bitmap
        Bitmap posterBitmap = null;

        //If needed, create the poster bitmap
        if (args.poster != null && !args.poster.isEmpty()) {
            // Runs synchronously on the constructor's thread before any view exists. A failed
            // download leaves the poster null, and the poster view then shows no image.
            posterBitmap = downloadBitmap(args.poster);
        }

        //Run on the UI Thread
        final Bitmap poster = posterBitmap;
        // Views are created on the UI thread. Until this runs, videoView is null, so play, pause,
        // stop and seekTo do nothing.
        activity.runOnUiThread(() -> initViews(this, ctx, args, poster));
    }

    /**
     * Static forwarders let lambdas and runnables reach the private instance methods. Each one
     * touches views, so it has to run on the UI thread.
     */
    public static void initViews(Video video, Context context, VideoArgs args, Bitmap bitmap) {
        video.createViews(context, args, bitmap);
    }

    public static void releaseOnUi(Video video, Activity activity) {
        video.release(activity);
    }

    public static void restoreWindowOn(Video video, Activity activity) {
        video.restoreWindow(activity);
    }

    public static void enterFullscreenOn(Video video, Activity activity, int i) {
        video.applyFullscreen(activity, i);
    }

    private void createViews(Context ctx, VideoArgs args, Bitmap posterBitmap) {
        // First, we create the basic objects

        container = new RelativeLayout(ctx);
        // Places the container at x, y through its margins, at the requested pixel size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(args.width, args.height);
        params.leftMargin = args.x;
        params.topMargin = args.y;
        container.setLayoutParams(params);

        videoView = new CustomVideoView(ctx, nativeHandle);
        RelativeLayout.LayoutParams videoViewParams = LayoutParamsFactory.createWithRule(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.CENTER_IN_PARENT);
        container.addView(videoView, videoViewParams);

        // Added after the video view, so the poster draws on top of it. It is hidden by rendering
        // start or autoplay, and shown again on completion.
        posterView = new ImageView(ctx);
        RelativeLayout.LayoutParams imageViewParams = LayoutParamsFactory.createWithRule(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.CENTER_IN_PARENT);
        posterView.setLayoutParams(imageViewParams);

        if (posterBitmap != null) {
            posterView.setImageBitmap(posterBitmap);
            posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        container.addView(posterView);

        // Then, we set the background color of the container
        try {
            // Color.parseColor throws IllegalArgumentException for an unrecognised string. Both
            // that case and a missing colour fall back to black.
            if (args.backgroundColor != null && !args.backgroundColor.isEmpty()) {
                container.setBackgroundColor(Color.parseColor(args.backgroundColor));
            }
            else {
                container.setBackgroundColor(Color.BLACK);
            }
        }
        catch (IllegalArgumentException e) {
            container.setBackgroundColor(Color.BLACK);
        }

        Host.getCurrentHost().addViewToHostLayer(container);

        // Now, we set the source of the video
        if (!args.src.isEmpty()) {
            // An empty src leaves the view without a source, so no prepared callback follows.
            Uri uri = null;

            if (URLUtil.isFileUrl(args.src) ||
                    URLUtil.isNetworkUrl(args.src) ||
                    URLUtil.isContentUrl(args.src) ||
                    URLUtil.isAssetUrl(args.src) ||
                    URLUtil.isDataUrl(args.src)) {

                uri = Uri.parse(args.src);
            }
            else if (URLUtil.isAboutUrl(args.src) || URLUtil.isJavaScriptUrl(args.src)) {
                ULog.error("WEBGLHOST", "Unsupported URL type for video playback: " + args.src);
            }
            else {
                uri = Uri.fromFile(new File(args.src));
            }

            if (uri != null) {
                videoView.setVideoURI(uri);
            }
        }

        // Now, we set up the controls
        MediaController mediaController = null;

        // Controls are optional; without them, playback is driven only through the public methods.
        if (args.controls) {
            mediaController = new MediaController(ctx);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }

        // Finally, we set all the listeners
        videoView.setOnPreparedListener((player) -> handlePrepared(args, player));
        videoView.setOnInfoListener((player, what, extra) -> handleInfo(player, what, extra));
        videoView.setOnCompletionListener((player) -> handleCompletion(player));
        videoView.setOnErrorListener((player, what, extra) -> handleError(player, what, extra));
    }

    private void handleCompletion(MediaPlayer player) {
        // Shows the poster again before telling native code that playback ended.
        posterView.setVisibility(View.VISIBLE);
        invokeOnEnded(nativeHandle);
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void play() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Only the extra code is inspected; what is ignored. Returning true keeps MediaPlayer from
     * calling the completion listener afterwards, so an error does not also report ended.
     */
    private boolean handleError(MediaPlayer player, int what, int extra) {
        // We filter the most common errors and report them the standard way.
        // Other errors are reported as MEDIA_ERR_NETWORK
        if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            invokeOnError(nativeHandle, "MEDIA_ERR_SRC_NOT_SUPPORTED");
        }
        else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            invokeOnError(nativeHandle, "MEDIA_ERR_DECODE");
        }
        else {
            invokeOnError(nativeHandle, "MEDIA_ERR_NETWORK");
        }

        return true; // To mark it as handled
    }

    public void exitFullscreen() {
        // Acts only while fullscreen, and the work is posted to the UI thread as a
        // VideoActionRunnable.
        if (fullscreen) {
            Host host = Host.getCurrentHost();
            Activity activity = (Activity)host.getContext();
            activity.runOnUiThread(new VideoActionRunnable(this, activity, 1));
        }
    }

    private void restoreWindow(Activity activity) {
        activity.setRequestedOrientation(savedOrientation);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(originalWidth, originalHeight);
        params.leftMargin = originalX;
        params.topMargin = originalY;
        container.setLayoutParams(params);

        // Recomputes the fit against the original box, using the video size stored at preparation,
        // because applyFullscreen replaced the video view's params with MATCH_PARENT.
        applyObjectFit(videoView, videoWidth, videoHeight, originalWidth, originalHeight, objectFit);

        fullscreen = false;
    }

    public void seekTo(int time) {
        if (videoView != null) {
            // Takes seconds and converts them to milliseconds, for example 12 becomes 12000.
            videoView.seekTo(time * 1000);
        }
    }

    private void handlePrepared(VideoArgs args, MediaPlayer player) {
        //Set initialTime
        if (args.initialTime > 0) {
            // initialTime is in seconds; when it is not positive, the view is seeked to 1 ms.
            videoView.seekTo(args.initialTime * 1000);
        }
        else {
            videoView.seekTo(1);
        }

        //Set the playback rate
        if (Math.abs(args.playbackRate - 0.5) < 0.001 ||
                Math.abs(args.playbackRate - 0.8) < 0.001 ||
                Math.abs(args.playbackRate - 1.0) < 0.001 ||
                Math.abs(args.playbackRate - 1.25) < 0.001 ||
                Math.abs(args.playbackRate - 1.50) < 0.001) {

            // The rate is applied only when it is within 0.001 of one of these five values. For
            // example, 1.25 is set, but 2.0 or 0.75 leaves the player's current speed unchanged.
            PlaybackParams pbs = player.getPlaybackParams().setSpeed((float)args.playbackRate);
            player.setPlaybackParams(pbs);
        }

        //Set the automatic playing
        if (args.autoplay) {
            videoView.start();
            posterView.setVisibility(View.GONE);
        }
        else {
            // Pausing and showing the poster makes a video without autoplay wait on its poster
            // image.
            videoView.pause();
            posterView.setVisibility(View.VISIBLE);
        }

        if (args.muted) {
            player.setVolume(0.0F, 0.0F);
        }

        //Set the looping behaviour
        player.setLooping(args.loop);

        // These two listeners are registered on the MediaPlayer itself, since VideoView offers no
        // setters for them.
        player.setOnBufferingUpdateListener((mediaPlayer, percent) -> handleBufferingUpdate(mediaPlayer, percent));
        player.setOnSeekCompleteListener((mediaPlayer) -> handleSeekComplete(mediaPlayer));

        // Stored for restoreWindow. The fit below uses the args box in pixels, which equals the
        // saved original geometry.
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();

        applyObjectFit(videoView, player.getVideoWidth(), player.getVideoHeight(), args.width, args.height, args.objectFit);
    }

    private void handleBufferingUpdate(MediaPlayer player, int percent) {
        // The buffered percent is passed on unchanged. The duration is truncated to seconds, for
        // example 90500 ms becomes 90.
        int duration = videoView.getDuration() / 1000;
        invokeOnProgress(nativeHandle, percent, duration);
    }

    private void handleSeekComplete(MediaPlayer player) {
        // Reported only after a seek completes, not periodically, with both values truncated to
        // whole seconds.
        int current = videoView.getCurrentPosition() / 1000;
        int duration = videoView.getDuration() / 1000;
        invokeOnTimeUpdate(nativeHandle, current, duration);
    }

    private boolean handleInfo(MediaPlayer player, int what, int extra) {
        // Returns true only for the two events handled here; any other event is left to default
        // handling.
        boolean result = false;

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            invokeOnWaiting(nativeHandle);
            result = true;
        }
        else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            posterView.setVisibility(View.GONE);
            result = true;
        }

        return result;
    }

    public void enterFullscreen(int orientation) {
        // Ignored if already fullscreen; otherwise the change itself runs on the UI thread.
        if (!fullscreen) {
            Host host = Host.getCurrentHost();
            Activity activity = (Activity)host.getContext();
            activity.runOnUiThread(() -> enterFullscreenOn(this, activity, orientation));
        }
    }

    private void applyFullscreen(Activity activity, int orientation) {
        // Saved before any change so restoreWindow and release can restore it. This happens even
        // when the angle is unsupported.
        savedOrientation = activity.getRequestedOrientation();

        // Angles are in degrees: 0 is portrait, 90 landscape and -90 reverse landscape. Any other
        // value returns with the layout unchanged and fullscreen still false.
        switch (orientation) {
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case -90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                return;
        }

        // Stretches both the container and the video view to the parent, which drops the
        // object-fit sizing until restoreWindow recomputes it.
        FrameLayout.LayoutParams parentLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(parentLayout);

        RelativeLayout.LayoutParams childLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        childLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(childLayout);

        fullscreen = true;
    }

    public void destroy() {
        // container is null before the views are created and after release, so the call then does
        // nothing.
        if (container != null) {
            Host host = Host.getCurrentHost();
            Activity activity = (Activity)host.getContext();
            activity.runOnUiThread(new VideoActionRunnable(this, activity, 0));
        }
    }

    private void release(Activity activity) {
        // Detaches from the host layer first, then restores orientation if still fullscreen and
        // stops playback. It then nulls the views, so the public controls do nothing.
        ViewGroup parent = (ViewGroup)container.getParent();

        if (parent != null) {
            parent.removeView(container);
        }

        if (fullscreen) {
            activity.setRequestedOrientation(savedOrientation);
        }

        videoView.stopPlayback();
        videoView = null;
        posterView = null;
        container = null;
    }

    private void applyObjectFit(VideoView videoView,
                                int videoWidth,
                                int videoHeight,
                                int originalWidth,
                                int originalHeight,
                                String objectFit) {

        // For example, a 1920x1080 video (aspect about 1.778) in a 400x400 box gives 400x400 for
        // fill, 400x225 for contain and 711x400 for cover. The cover size is centred in the
        // container by the CENTER_IN_PARENT rule.
        float videoAspect = (float)videoWidth / (float)videoHeight;
        float originalAspect = (float)originalWidth / (float)originalHeight;

        // Relies on the RelativeLayout params given to the video view in createViews; they are
        // changed here and set again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoView.getLayoutParams();

        // Matching ignores case, so Cover and COVER behave like cover.
        switch (objectFit.toLowerCase()) {
            case "fill":
                params.width = originalWidth;
                params.height = originalHeight;
                break;
            case "contain":
                if (videoAspect > originalAspect) {
                    // If the video is wider than the box, its width fills the box and its height
                    // is derived; otherwise the reverse. Either way the whole frame stays inside
                    // the box.
                    params.width = originalWidth;
                    params.height = (int)((originalWidth / videoAspect));
                }
                else {
                    params.width = (int)(originalHeight * videoAspect);
                    params.height = originalHeight;
                }
                break;
            case "cover":
                // If the video is wider than the box, its height fills the box and its width
                // overflows; otherwise its width fills the box and its height overflows.
                if (videoAspect > originalAspect) {
                    params.width = (int)(originalHeight * videoAspect);
                    params.height = originalHeight;
                }
                else {
                    params.width = originalWidth;
                    params.height = (int)(originalWidth / videoAspect);
                }
                break;
            // Any other fit value is sized exactly like contain.
            default:
                if (videoAspect > originalAspect) {
                    params.width = originalWidth;
                    params.height = (int)(originalWidth / videoAspect);
                }
                else {
                    params.width = (int)(originalHeight * videoAspect);
                    params.height = originalHeight;
                }
                break;
        }

        videoView.setLayoutParams(params);
    }

    private Bitmap downloadBitmap(String url) {
        // Returns null on an IOException, including a malformed URL such as a bare file path, or
        // when BitmapFactory cannot decode the stream. The constructor treats null as no poster.
        Bitmap bitmap = null;

        try {
            URL urlConnection = new URL(url);
            URLConnection connection = urlConnection.openConnection();
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            inputStream.close();
        }
        catch (IOException e) {
            ULog.error("WEBGLHOST", "Error getting bitmap", e);
        }

        return bitmap;
    }
}
