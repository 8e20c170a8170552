package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.melritec.nsh.NshBackView;

import java.util.ArrayList;

/**
 * The home screen's root frame. It drives the system's predictive back gesture against the
 * attached page (backView), shaped by the back-motion profile, and tells its damage listeners
 * (the glass views that sample what lies below them) when a view below it is redrawn.
 */
public final class GlassContainer extends FrameLayout implements NshBackView.SystemDriver {

    public final ArrayList<DamageListener> listeners = new ArrayList<>();

    /** Set by MainActivity with the profile; a gesture is driven only while both are set. */
    public NshBackView backView;
    public BackMotionProfile motionProfile;

    /** The host back run of the gesture in progress, or null. */
    private NshBackView.Session session;

    public GlassContainer(Context context) {
        super(context);
    }

    @Override
    public boolean start(float touchX, float touchY, int swipeEdge) {
        resetBackMotion();
        final NshBackView view = backView;
        if (view == null || motionProfile == null) {
            return false;
        }
        session = view.beginHostBack(0f, 0);
        return session != null;
    }

    @Override
    public void progress(float fraction) {
        final NshBackView.Session active = session;
        final BackMotionProfile profile = motionProfile;
        if (active != null && profile != null && !active.update(profile.fractionAt(fraction))) {
            session = null;
        }
    }

    @Override
    public void invoke() {
        final NshBackView.Session active = session;
        session = null;
        if (active != null) {
            active.finish(true);
        }
    }

    @Override
    public void cancel() {
        final NshBackView.Session active = session;
        session = null;
        if (active != null) {
            active.finish(false);
        }
    }

    /** Drops a gesture in progress: the page settles back where it was. */
    public void resetBackMotion() {
        final NshBackView.Session active = session;
        session = null;
        if (active != null) {
            active.abort();
        }
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        // Copied first: a listener may remove itself while it is told.
        for (DamageListener listener : new ArrayList<>(listeners)) {
            listener.onDamage(target);
        }
    }
}
