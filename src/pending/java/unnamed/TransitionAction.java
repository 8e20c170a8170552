/*
 * A transition listener whose mode picks the action and the type of target. Mode 0 restores a
 * View's transition alpha to 1, mode 1 plays the target Transition, and any other mode counts ends
 * for a TransitionGroup. Each listener removes itself on leave, and the no-argument constructor
 * uses mode 2 with the target set later.
 */
package unnamed;

import android.view.View;

public final class TransitionAction extends TransitionListenerBase {
    public final int mode;
    public Object target;

    public TransitionAction() {
        super();
        this.mode = 2;
    }

    @Override
    public void onEnter(Transition transition) {
        switch (this.mode) {
            case 2:
                TransitionGroup group = (TransitionGroup) this.target;
                // The started flag makes onGroupStart run once per group cycle, even though
                // several member transitions enter.
                if (!group.started) {
                    group.onGroupStart();
                    group.started = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onLeave(Transition transition) {
        switch (this.mode) {
            case 0:
                View view = (View) this.target;
                ViewUtilsImpl viewUtils = ViewUtils.impl;
                viewUtils.setTransitionAlpha(view, 1.0f);
                transition.removeListener(this);
                return;
            case 1:
                ((Transition) this.target).play();
                transition.removeListener(this);
                return;
            default:
                TransitionGroup group = (TransitionGroup) this.target;
                // With remainingCount 3, the third leave brings it to 0, so the group ends and
                // started resets for the next cycle.
                int i = group.remainingCount - 1;
                group.remainingCount = i;
                if (i == 0) {
                    group.started = false;
                    group.onGroupEnd();
                }
                transition.removeListener(this);
                return;
        }
    }

    public TransitionAction(Object obj, int i) {
        super();
        this.mode = i;
        this.target = obj;
    }
}
