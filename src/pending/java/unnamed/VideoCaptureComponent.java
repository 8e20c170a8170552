package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Trace;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Shared implementation whose role depends on the constructor used: an {@link ImageReader}
 * wrapper, a codec adapter factory, a native title component or a surface update callback.
 */
public final class VideoCaptureComponent implements
        ImageReaderHandle, CodecAdapterFactory, NshComponent, ResultCallback {
    /**
     * The constructor used decides the types: readers hold an ImageReader and a lock object; the
     * codec factory holds callback and queueing thread suppliers; the title component holds its
     * context and a TitleAnimationView. A method called outside its role fails its cast.
     */
    public boolean locked;
    public Object imageReader;
    public Object delegate;

    public VideoCaptureComponent(Context context, NshComponentContext componentContext) {
        this.imageReader = componentContext;
        // Title component role: delegate is the view that commands and props act on.
        delegate = new TitleAnimationView(context, new ComponentEventCallback(this, 13));
    }

    /**
     * Requires a fully specified candidate. Example: encoding 0 with bit depth 0 resolves to a
     * candidate with encoding 3 and bit depth 10.
     */
    public static boolean canResolve(DynamicRangeInfo rangeToResolve, DynamicRangeInfo candidate) {
        boolean fullySpecified = candidate.isFullySpecified();
        int candidateEncoding = candidate.encoding;
        Requirements.checkState("Fully specified range is not actually fully specified.", fullySpecified);
        int encoding = rangeToResolve.encoding;
        // Encoding 2 never resolves to encoding 1; encodings 0 and 2 accept any other candidate encoding.
        if ((encoding != 2 || candidateEncoding != 1)
                && (encoding == 2 || encoding == 0 || encoding == candidateEncoding)) {
            // A bit depth of 0 matches any candidate bit depth.
            int bitDepth = rangeToResolve.bitDepth;
            if (bitDepth == 0 || bitDepth == candidate.bitDepth) {
                return true;
            }
        }
        return false;
    }

    public static boolean canResolveWithinConstraints(
            DynamicRangeInfo rangeToResolve, DynamicRangeInfo candidate, HashSet constraints) {
        // The constraints check comes first, and rejections are logged.
        if (!constraints.contains(candidate)) {
            CoreUtils.logMessage("DynamicRangeResolver",
                    "Candidate Dynamic range is not within constraints.\nDynamic range to resolve:\n  " + rangeToResolve
                    + "\nCandidate dynamic range:\n  " + candidate);
            return false;
        }
        return canResolve(rangeToResolve, candidate);
    }

    /**
     * Returns the first matching candidate in insertion order, or null. A range with encoding 1
     * always gets null, and candidates with encoding 1 are always skipped.
     */
    public static DynamicRangeInfo findMatchingRange(
            DynamicRangeInfo rangeToResolve, LinkedHashSet candidates, HashSet constraints) {
        if (rangeToResolve.encoding != 1) {
            for (DynamicRangeInfo candidate : (LinkedHashSet<DynamicRangeInfo>) candidates) {
                Requirements.checkNotNull(candidate, "Fully specified DynamicRange cannot be null.");
                int candidateEncoding = candidate.encoding;
                Requirements.checkState("Fully specified DynamicRange must have fully defined encoding.",
                        candidate.isFullySpecified());
                if (candidateEncoding == 1 || !canResolveWithinConstraints(rangeToResolve, candidate, constraints)) {
                    continue;
                }
                return candidate;
            }
        }
        return null;
    }

    /**
     * Narrows the constraints in place to their intersection with the range's constraints. An
     * empty constraint set for the range leaves them unchanged.
     */
    public static void updateConstraints(HashSet constraints, DynamicRangeInfo range, ValueHolder profilesHolder) {
        Requirements.checkState("Cannot update already-empty constraints.", !constraints.isEmpty());
        Set rangeConstraints = ((RangeProfiles) profilesHolder.value).getCaptureConstraints(range);
        if (!rangeConstraints.isEmpty()) {
            // This copy is used only in the error message.
            HashSet previousConstraints = new HashSet<>(constraints);
            constraints.retainAll(rangeConstraints);
            // No overlap throws. By then retainAll has already left the set empty.
            if (constraints.isEmpty()) {
                String joinedConstraints = TextUtils.join("\n  ", rangeConstraints);
                String joinedPrevious = TextUtils.join("\n  ", previousConstraints);
                String message = "Constraints of dynamic range cannot be combined with existing constraints.\nDynamic range:\n  "
                        + range + "\nConstraints:\n  " + joinedConstraints + "\nExisting constraints:\n  " + joinedPrevious;
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Building locks the component, which makes replaceDelegate fail afterwards.
     */
    public ComponentResult build() {
        locked = true;
        return new ComponentResult(this);
    }

    @Override
    public ImageFrame acquireLatestImage() {
        // In the reader role, delegate is a private lock object, and every reader call
        // synchronizes on it.
        synchronized (delegate) {
            Image image;
            try {
                image = ((ImageReader) imageReader).acquireLatestImage();
            } catch (RuntimeException e) {
                // An uninitialized reader is treated as having no image.
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return new AndroidImageFrame(image);
            }
        }
        return null;
    }

    @Override
    public int getImageFormat() {
        synchronized (delegate) {
            return ((ImageReader) imageReader).getImageFormat();
        }
    }

    @Override
    public void close() {
        synchronized (delegate) {
            ((ImageReader) imageReader).close();
        }
    }

    @Override
    public void command(String name, Object args) {
        TitleAnimationView view = (TitleAnimationView) this.delegate;
        if ("start".equals(name)) {
            view.start();
            return;
        }
        // Other command names are ignored.
        if ("finish".equals(name)) {
            view.finish("command", true);
        }
    }

    @Override
    public void clearOnImageAvailableListener() {
        synchronized (delegate) {
            // Clearing the listener sets locked; setting a listener clears it.
            locked = true;
            ((ImageReader) imageReader).setOnImageAvailableListener(null, null);
        }
    }

    @Override
    public void destroy() {
        ((TitleAnimationView) delegate).finish("detached", false);
    }

    @Override
    public int getWidth() {
        synchronized (delegate) {
            return ((ImageReader) imageReader).getWidth();
        }
    }

    @Override
    public void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor) {
        synchronized (delegate) {
            locked = false;
            ImageAvailableDispatcher dispatcher = new ImageAvailableDispatcher(this, executor, listener);
            ((ImageReader) imageReader).setOnImageAvailableListener(dispatcher, CallbackHandlers.getHandler());
        }
    }

    @Override
    public int getHeight() {
        synchronized (delegate) {
            return ((ImageReader) imageReader).getHeight();
        }
    }

    @Override
    public Surface getSurface() {
        synchronized (delegate) {
            return ((ImageReader) imageReader).getSurface();
        }
    }

    @Override
    public int getMaxImages() {
        synchronized (delegate) {
            return ((ImageReader) imageReader).getMaxImages();
        }
    }

    @Override
    public ImageFrame acquireNextImage() {
        synchronized (delegate) {
            Image image;
            try {
                image = ((ImageReader) imageReader).acquireNextImage();
            } catch (RuntimeException e) {
                // An uninitialized reader is treated as having no image.
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return new AndroidImageFrame(image);
            }
        }
        return null;
    }

    @Override
    public AsyncCodecAdapter createAdapter(CodecAdapterConfig config) throws IOException {
        String codecName = ((CodecInfo) config.codecInfo).name;
        AsyncCodecAdapter adapter = null;
        MediaCodec codec = null;
        try {
            Trace.beginSection("createCodec:" + codecName);
            codec = MediaCodec.createByCodecName(codecName);
            CodecBufferEnqueuer bufferEnqueuer;
            int flags;
            // The synchronous enqueuer is used only when locked and on API 36 or later, and then
            // flags start at 4.
            if (this.locked && Build.VERSION.SDK_INT >= 36) {
                bufferEnqueuer = new SyncCodecBufferEnqueuer(codec);
                flags = 4;
            } else {
                bufferEnqueuer = new AsyncCodecBufferEnqueuer(codec,
                        (HandlerThread) ((HandlerThreadSupplier) delegate).get());
                flags = 0;
            }
            adapter = new AsyncCodecAdapter(codec, (HandlerThread) ((HandlerThreadSupplier) imageReader).get(),
                    bufferEnqueuer, (LoudnessController) config.loudnessController);
            Trace.endSection();
            Surface surface = (Surface) config.surface;
            // Flag 8 is added only with no output surface, a codec that supports detached
            // surfaces, and API 35 or later.
            int configureFlags = surface == null && ((CodecInfo) config.codecInfo).detachedSurfaceSupported
                    && Build.VERSION.SDK_INT >= 35 ? flags | 8 : flags;
            AsyncCodecAdapter.initialize(adapter, (MediaFormat) config.mediaFormat, surface,
                    (MediaCrypto) config.crypto, configureFlags);
            return adapter;
        } catch (Exception e) {
            // Release whatever was created before the failure.
            if (adapter == null) {
                if (codec != null) {
                    codec.release();
                }
            } else {
                // Once the adapter exists, it is released instead of the bare codec.
                adapter.release();
            }
            // The original exception is rethrown after cleanup.
            throw e;
        }
    }

    public final void lock() {
        locked = true;
    }

    /**
     * The delegate can be replaced only while unlocked; lock() and build() end that.
     */
    public void replaceDelegate(ValueFactory factory) {
        Checks.checkState(!locked);
        delegate = factory.create();
    }

    @Override
    public void onFailure(Throwable error) {
        // Cancellation is expected, so it is not logged.
        if (!(error instanceof CancellationException)) {
            CoreUtils.logException("VideoCapture",
                    "Surface update completed with unexpected exception", error);
        }
    }

    @Override
    public void onSuccess(Object result) {
        SurfaceRequestRef request = (SurfaceRequestRef) this.imageReader;
        VideoCaptureUseCase useCase = (VideoCaptureUseCase) this.delegate;
        // Only a request that is still current updates the source state.
        if (request == useCase.currentRequest) {
            int sourceState = useCase.sourceState;
            // Source state 3 is never overwritten here.
            if (sourceState != 3) {
                // Locked maps to 1 and unlocked to 2. The output is told only when the value
                // changes.
                int newState = locked ? 1 : 2;
                if (newState != sourceState) {
                    useCase.sourceState = newState;
                    useCase.getOutput().setSourceState(newState);
                }
            }
        }
    }

    public final void assertUnlocked() {
        Checks.checkState(!locked);
    }

    @Override
    public void setProp(String name, Object value) {
        TitleAnimationView view = (TitleAnimationView) this.delegate;
        if (!name.equals("title")) {
            if (name.equals("autoplay")) {
                // The assignment stores the new flag; a true value starts the animation.
                if (view.autoplay = PropValues.toBoolean(value, true)) {
                    view.start();
                    return;
                }
                // Autoplay turned off while animating: stop and reset all animation values to 1.
                if (view.animating && !view.finishing) {
                    view.handler.removeCallbacks(view.pendingStep);
                    ValueAnimator primary = view.primaryAnimator;
                    view.primaryAnimator = null;
                    if (primary != null) {
                        primary.cancel();
                    }
                    ValueAnimator secondary = view.secondaryAnimator;
                    view.secondaryAnimator = null;
                    if (secondary != null) {
                        secondary.cancel();
                    }
                    view.animating = false;
                    view.fadeProgress = 1.0F;
                    view.scaleProgress = 1.0F;
                    view.alphaProgress = 1.0F;
                    view.offsetProgress = 1.0F;
                    view.rotationProgress = 1.0F;
                    view.shineProgress = 1.0F;
                    view.invalidate();
                }
            }
        } else {
            // A non-string or empty value falls back to the default title.
            String title = "TapTap\u6781\u901f\u7248";
            String requested;
            if (value instanceof String) {
                requested = (String) value;
            } else {
                requested = "TapTap\u6781\u901f\u7248";
            }
            if (!requested.isEmpty()) {
                title = requested;
            }
            // The view is redrawn only when the title changes.
            if (!title.equals(view.title)) {
                view.title = title;
                view.invalidate();
            }
        }
    }

    @Override
    public View view() {
        return (TitleAnimationView) delegate;
    }

    /**
     * Reader role: starts locked, with a fresh object as its lock.
     */
    public VideoCaptureComponent(ImageReader reader) {
        this.delegate = new Object();
        this.locked = true;
        this.imageReader = reader;
    }

    public VideoCaptureComponent(ComponentSource source) {
        Objects.requireNonNull(source);
        this.imageReader = source;
        this.delegate = new EmptyValue();
    }

    /**
     * Both suppliers share the id, with kinds 0 and 1. Since the component starts locked,
     * createAdapter uses the synchronous enqueuer on API 36 and later.
     */
    public VideoCaptureComponent(int id) {
        HandlerThreadSupplier callbackThreadSupplier = new HandlerThreadSupplier(id, 0);
        HandlerThreadSupplier queueingThreadSupplier = new HandlerThreadSupplier(id, 1);
        imageReader = callbackThreadSupplier;
        delegate = queueingThreadSupplier;
        locked = true;
    }

    /**
     * Starts unlocked, so replaceDelegate is allowed.
     */
    public VideoCaptureComponent() {
        locked = false;
        imageReader = "";
        delegate = "";
    }

    /**
     * Both fields stay null and locked stays false.
     */
    public VideoCaptureComponent(int first, int second) {
    }
}
