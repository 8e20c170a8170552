/*
 * Maps an untyped transition API onto SceneTransition and SceneTransitionSet. Each Object argument
 * is cast, so a foreign type throws ClassCastException, and canHandle is the check for that.
 * Target methods recurse through sets down to leaves and skip leaves that already name targets by
 * id, while merge methods build new sets and leave out null inputs.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.lite.R;

import java.util.ArrayList;

/**
 * Transition delegate working on {@link SceneTransition} objects.
 */
public class TransitionBridge extends TransitionImplBase {
    @Override
    public final void addTarget(View view, Object transition) {
        ((SceneTransition) transition).addTarget(view);
    }

    /**
     * A null transition does nothing, and a set forwards the views to each child. A leaf takes all
     * views only when it has neither target ids nor targets. For example, in a set holding one
     * leaf with a target and one without, only the second gets the views.
     */
    @Override
    public final void addTargets(Object transitionObject, ArrayList views) {
        SceneTransition transition = (SceneTransition) transitionObject;
        if (transition != null) {
            boolean isSet = transition instanceof SceneTransitionSet;
            int i = 0;
            if (isSet) {
                SceneTransitionSet set = (SceneTransitionSet) transition;
                int size = set.transitions.size();
                for (; i < size; i++) {
                    addTargets(i >= 0 && i < set.transitions.size() ? (SceneTransition) set.transitions.get(i) : null,
                            views);
                }
            } else if (TransitionImplBase.isNullOrEmpty(transition.targetIds)
                    && TransitionImplBase.isNullOrEmpty(transition.targets)) {
                int size = views.size();
                for (; i < size; i++) {
                    transition.addTarget((View) views.get(i));
                }
            }
        }
    }

    @Override
    public final void beginDelayedTransition(ViewGroup sceneRoot, Object transitionObject) {
        SceneTransition transition = (SceneTransition) transitionObject;
        ArrayList pending = SceneTransitionManager.pendingTransitions;
        // Nothing happens for a root that is already pending or not yet laid out.
        if (!pending.contains(sceneRoot)) {
            if (sceneRoot.isLaidOut()) {
                pending.add(sceneRoot);
                // The transition is cloned first, and every transition already running on this
                // root is paused before the clone captures values.
                SceneTransition copy = transition.clone();
                ArrayList running = (ArrayList) SceneTransitionManager.getRunningTransitions().get(sceneRoot);
                if (running != null && running.size() > 0) {
                    int size = running.size();
                    int i = 0;
                    while (i < size) {
                        Object item = running.get(i);
                        i++;
                        ((SceneTransition) item).pause(sceneRoot);
                    }
                }
                if (copy != null) {
                    copy.captureValues(sceneRoot, true);
                }
                if (sceneRoot.getTag(R.id.transition_current_scene) != null) {
                    throw new ClassCastException();
                }
                sceneRoot.setTag(R.id.transition_current_scene, null);
                if (copy != null) {
                    // Starts the copied transition once the scene root is about to draw
                    PreDrawTransitionStarter starter = new PreDrawTransitionStarter();
                    starter.transition = copy;
                    starter.sceneRoot = sceneRoot;
                    // The starter is registered on the root both as an attach-state listener and
                    // as a pre-draw listener.
                    sceneRoot.addOnAttachStateChangeListener(starter);
                    sceneRoot.getViewTreeObserver().addOnPreDrawListener(starter);
                }
            }
        }
    }

    @Override
    public final boolean canHandle(Object transition) {
        return transition instanceof SceneTransition;
    }

    @Override
    public final Object cloneTransition(Object transition) {
        // A null transition gives null instead of throwing.
        if (transition != null) {
            return ((SceneTransition) transition).clone();
        }
        return null;
    }

    @Override
    public final Object mergeTransitionsInSequence(Object exitObject, Object enterObject, Object sharedObject) {
        SceneTransition exit = (SceneTransition) exitObject;
        SceneTransition enter = (SceneTransition) enterObject;
        SceneTransition shared = (SceneTransition) sharedObject;
        // Exit and enter together become a set that plays them one after another, exit first, and
        // if only one exists it is used alone. A shared transition then joins that result in a new
        // set: exit null, enter E and shared S give a set of E and S, and all three null give
        // null.
        if (exit != null && enter != null) {
            SceneTransitionSet sequence = new SceneTransitionSet();
            sequence.addTransition(exit);
            sequence.addTransition(enter);
            sequence.playTogether = false;
            exit = sequence;
        } else if (exit == null) {
            if (enter != null) {
                exit = enter;
            } else {
                exit = null;
            }
        }
        if (shared != null) {
            SceneTransitionSet together = new SceneTransitionSet();
            if (exit != null) {
                together.addTransition(exit);
            }
            together.addTransition(shared);
            return together;
        }
        return exit;
    }

    @Override
    public final Object mergeTransitionsTogether(Object first, Object second) {
        SceneTransitionSet set = new SceneTransitionSet();
        // first is skipped when null, but second is always added.
        if (first != null) {
            set.addTransition((SceneTransition) first);
        }
        set.addTransition((SceneTransition) second);
        return set;
    }

    /**
     * Only attaches a HideViewListener built from the fragment view and the exiting views; nothing
     * is hidden at this point.
     */
    @Override
    public final void scheduleHideFragmentView(Object transition, View fragmentView, ArrayList exitingViews) {
        ((SceneTransition) transition).addListener(new HideViewListener(fragmentView, exitingViews));
    }

    /**
     * Likewise only attaches a RemoveTargetsListener holding this bridge and both transition and
     * view-list pairs.
     */
    @Override
    public final void scheduleRemoveTargets(Object overallTransition, Object enterTransition, ArrayList enteringViews,
            Object exitTransition, ArrayList exitingViews) {
        ((SceneTransition) overallTransition).addListener(
                new RemoveTargetsListener(this, enterTransition, enteringViews, exitTransition, exitingViews));
    }

    @Override
    public final void setEpicenter(View view, Object transitionObject) {
        // A null view leaves the epicenter unchanged; otherwise the view's screen bounds are read
        // once into a new Rect for the callback.
        if (view != null) {
            SceneTransition transition = (SceneTransition) transitionObject;
            Rect epicenter = new Rect();
            TransitionImplBase.getBoundsOnScreen(view, epicenter);
            transition.setEpicenterCallback(new EpicenterCallback(epicenter));
        }
    }

    @Override
    public final void setEpicenter(Object transition, Rect epicenter) {
        ((SceneTransition) transition).setEpicenterCallback(new EpicenterCallback(epicenter));
    }

    @Override
    public final void setListenerForTransitionEnd(Object transitionObject, CancelSignal signal,
            TransitionEndAction endAction) {
        // Cancelling the signal goes to a BridgeAdapter around the transition, and the end action
        // is attached as a listener.
        SceneTransition transition = (SceneTransition) transitionObject;
        signal.setOnCancelListener(new BridgeAdapter(transition, 19));
        transition.addListener(new RunnableListener(endAction));
    }

    @Override
    public final void setSharedElementTargets(Object transitionObject, View nonExistentView, ArrayList sharedViews) {
        // Requires a SceneTransitionSet and throws ClassCastException for any other type. Its own
        // targets are cleared and refilled through addViewAndChildren from each shared view, then
        // nonExistentView is added to those targets and to the caller's sharedViews list, which
        // addTargets then applies to child leaves.
        SceneTransition transition = (SceneTransitionSet) transitionObject;
        ArrayList targets = transition.targets;
        targets.clear();
        int size = sharedViews.size();
        for (int i = 0; i < size; i++) {
            TransitionImplBase.addViewAndChildren(targets, (View) sharedViews.get(i));
        }
        targets.add(nonExistentView);
        sharedViews.add(nonExistentView);
        addTargets(transition, sharedViews);
    }

    @Override
    public final void swapSharedElementTargets(Object transitionObject, ArrayList oldTargets, ArrayList newTargets) {
        SceneTransition transition = (SceneTransitionSet) transitionObject;
        // A null transition is ignored; otherwise the set's own targets become newTargets before
        // replaceTargets updates its leaves.
        if (transition != null) {
            ArrayList targets = transition.targets;
            targets.clear();
            targets.addAll(newTargets);
            replaceTargets(transition, oldTargets, newTargets);
        }
    }

    @Override
    public final Object wrapTransitionInSet(Object transition) {
        // Null stays null, and any other transition becomes the only member of a new set.
        if (transition == null) {
            return null;
        }
        SceneTransitionSet set = new SceneTransitionSet();
        set.addTransition((SceneTransition) transition);
        return set;
    }

    public final void replaceTargets(Object transitionObject, ArrayList oldTargets, ArrayList newTargets) {
        SceneTransition transition = (SceneTransition) transitionObject;
        boolean isSet = transition instanceof SceneTransitionSet;
        int i = 0;
        if (isSet) {
            SceneTransitionSet set = (SceneTransitionSet) transition;
            int size = set.transitions.size();
            for (; i < size; i++) {
                replaceTargets(i >= 0 && i < set.transitions.size() ? (SceneTransition) set.transitions.get(i) : null,
                        oldTargets, newTargets);
            }
        } else if (TransitionImplBase.isNullOrEmpty(transition.targetIds)) {
            ArrayList targets = transition.targets;
            // A leaf changes only when its targets hold as many views as oldTargets and contain
            // all of them. New targets are added first and old ones then removed from the end:
            // targets A and B with old [B, A] and new [C] add C, then remove A, then B. A null
            // newTargets adds nothing but still removes the old targets.
            if (targets.size() == oldTargets.size() && targets.containsAll(oldTargets)) {
                int newCount = newTargets == null ? 0 : newTargets.size();
                for (; i < newCount; i++) {
                    transition.addTarget((View) newTargets.get(i));
                }
                for (int j = oldTargets.size() - 1; j >= 0; j--) {
                    transition.removeTarget((View) oldTargets.get(j));
                }
            }
        }
    }
}
