/*
 * Adapts a RevealView to the NshComponent interface. The main constructor keeps the component
 * context in imageReader and builds the view with a callback adapter bound to this component. The
 * "start" and "finish" commands and the "autoplay" and "title" props act directly on the view's
 * methods and fields. destroy finishes the reveal with reason "detached" and a false flag. lock
 * and assertUnlocked keep a one-way flag.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

/**
 * The page's startup reveal component (lite.startupReveal). Its CameraX image reader, media3
 * codec factory and video surface callback roles are served by those libraries themselves.
 */
public final class VideoCaptureComponent implements NshComponent {
    /**
     * The title component holds its context in imageReader and a RevealView in delegate; locked
     * marks its finish event as sent.
     */
    public boolean locked;
    public Object imageReader;
    public Object delegate;

    public VideoCaptureComponent(Context context, NshComponentContext componentContext) {
        this.imageReader = componentContext;
        // The view gets an adapter bound to this component, so its callbacks can reach back here.
        delegate = new RevealView(context, new MultiCallbackAdapter(this, 13));
    }

    @Override
    public void command(String name, Object args) {
        RevealView view = (RevealView) this.delegate;
        if ("start".equals(name)) {
            view.startReveal();
            return;
        }
        if ("finish".equals(name)) {
            // A command-driven finish passes "command" and true, whereas destroy passes "detached"
            // and false.
            view.finish("command", true);
        }
    }

    @Override
    public void destroy() {
        ((RevealView) delegate).finish("detached", false);
    }

    public final void lock() {
        locked = true;
    }

    public final void assertUnlocked() {
        // This fails Checks.checkState once lock() has been called; nothing in this class resets
        // locked afterwards.
        Checks.checkState(!locked);
    }

    @Override
    public void setProp(String name, Object value) {
        RevealView view = (RevealView) this.delegate;
        if (!name.equals("title")) {
            if (name.equals("autoplay")) {
                // The assignment stores the parsed flag, with true as the fallback passed, into
                // reshowOnLayout; when it is true the reveal starts at once.
                if (view.reshowOnLayout = CommonUtils3.toBoolean(value, true)) {
                    view.startReveal();
                    return;
                }
                // Autoplay turned off while animating: stop and reset all animation values to 1.
                if (view.started && !view.finished) {
                    // The pending finish runnable is removed first, so it cannot fire after the
                    // values are reset.
                    view.handler.removeCallbacks(view.finishRunnable);
                    ValueAnimator primary = view.revealAnimator;
                    view.revealAnimator = null;
                    if (primary != null) {
                        primary.cancel();
                    }
                    ValueAnimator secondary = view.fadeAnimator;
                    view.fadeAnimator = null;
                    if (secondary != null) {
                        secondary.cancel();
                    }
                    view.started = false;
                    view.scale = 1.0F;
                    view.ringAlpha = 1.0F;
                    view.textAlpha = 1.0F;
                    view.textScale = 1.0F;
                    view.fillAlpha = 1.0F;
                    view.maxRadius = 1.0F;
                    view.invalidate();
                }
            }
        } else {
            String title = "TapTap\u6781\u901f\u7248";
            String requested;
            if (value instanceof String) {
                requested = (String) value;
            } else {
                // A non-String value falls back to the built-in default label, and so does an
                // empty string below.
                requested = "TapTap\u6781\u901f\u7248";
            }
            if (!requested.isEmpty()) {
                title = requested;
            }
            // The view is redrawn only when the label actually changes.
            if (!title.equals(view.label)) {
                view.label = title;
                view.invalidate();
            }
        }
    }

    @Override
    public View view() {
        return (RevealView) delegate;
    }

    /**
     * Starts unlocked.
     */
    public VideoCaptureComponent() {
        locked = false;
        imageReader = "";
        delegate = "";
    }

    public VideoCaptureComponent(int first, int second) {
    }
}
