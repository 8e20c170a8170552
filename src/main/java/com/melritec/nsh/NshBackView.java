package com.melritec.nsh;

import android.content.Context;
import android.os.Looper;

/**
 * An {@link NshView} that lets the host drive a back gesture against the
 * mounted stack, through a {@link Session}, and that holds a
 * {@link SystemDriver} for the system's back gesture.
 */
public class NshBackView extends NshView {

    /**
     * The system's back gesture as a driver sees it: started, fed a fraction,
     * and then invoked or cancelled.
     */
    public interface SystemDriver {

        /** Starts a system back gesture; returns whether it is taken. */
        boolean start(float fraction, float width, int height);

        /** The gesture has reached {@code fraction}. */
        public void progress(float fraction);

        /** The gesture was released to go back. */
        public void invoke();

        /** The gesture was cancelled. */
        public void cancel();
    }


    /**
     * Set and cleared on the main thread only.
     */
    private SystemDriver driver;

    public NshBackView(Context context) {
        super(context);
    }

    /** Whether there is a stack that a host back could start on. */
    public boolean canBeginHostBack() {
        return hostBackStack() != null;
    }

    @Override
    public void destroy() {
        this.driver = null;
        super.destroy();
    }

    private StackBox hostBackStack() {
        // A zero handle offers no stack.
        if (handle == 0L) return null;
        Mounter mounter = mounter();
        // While a modal is shown, host back does not start.
        if (mounter == null || mounter.hasShownModal()) return null;
        // A mounter that listens to back handles the gesture itself.
        if (mounter.listensToBack()) return null;
        StackBox stack = mounter.backStack();
        return stack != null && stack.hostBackEligible() ? stack : null;
    }

    /**
     * Starts a host-driven back on the mounted stack, sized in view pixels;
     * null where no stack applies, or its start declines. The session is
     * ended exactly once, with {@link Session#finish} or {@link Session#abort}.
     */
    public Session beginHostBack(float excess, int velocity) {
        StackBox box = hostBackStack();
        if (box == null) return null;
        // A zero run means the stack declined to start.
        long run=box.beginHostBack(excess,velocity);
        if (run == 0L) return null;
        // The size is taken now; later resizes do not change the session's width or height.
        return new Session(box, run, getWidth(), getHeight());
    }

    /**
 * The active back driver, or null.
 */
    public SystemDriver systemBackDriver() {
        return driver;
    }


    /**
     * Sets the driver for the system's back gesture; null clears it. Main
     * thread only.
     */
    public void setSystemBackDriver(SystemDriver driver) {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("setSystemBackDriver must be called on the main thread");
        }
        this.driver = driver;
    }

    public NshBackView(Context context, boolean withResolver) {
        super(context, withResolver);
    }

    /**
     * One host back run against a stack, pinned at construction and ended
     * exactly once. Width and height are the view's size when it began.
     */
    public static final class Session {

        private StackBox stack;

        private final long token;

        private final int width, height;

        public Session(
                StackBox stack,
                long run,
                int width,
                int height) {
            this.stack = stack;
            this.token = run;
            this.width = width;
            this.height = height;
        }



        public boolean update(float fraction) {
            StackBox stack = this.stack;
            if (stack == null) return false;
            // Once the stack refuses the run, the session is spent.
            boolean fresh = stack.updateHostBack(token, fraction);
            // After a refusal, every later call returns false without reaching the stack.
            if (!fresh) this.stack = null;
            return fresh;
        }

        public boolean updateCommit(float fraction) {
            StackBox stack = this.stack;
            if (stack == null) return false;
            boolean fresh = stack.updateHostBackCommit(token, fraction);
            if (!fresh) this.stack = null;
            return fresh;
        }

        public boolean finish(boolean commit) {
            StackBox stack = this.stack;
            if (stack == null) return false;
            // The run is spent either way.
            this.stack = null;
            // A commit first moves the run all the way, then finishes it.
            return (!commit || stack.updateHostBackCommit(token, 1f)) && stack.finishHostBack(token, commit);
        }

        public void abort() {
            // Does nothing once the session has finished.
            finish(false);
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }
    }

}
