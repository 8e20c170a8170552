/*
 * Starts a pending Transition on the scene root's first pre-draw pass, then pairs captured start
 * and end values and runs the animators. transition and sceneRoot must be set before the listeners
 * are registered. The starter claims the root from ThreadLocalCache.registry and adds the
 * transition to the root's running list; any transitions already running get resume after
 * playTransition. Values are paired by the passes in matchOrder, and unmatched ones are paired
 * with null. Running animators in the same window whose values now need a transition are dropped
 * or cancelled. Detaching the root before the pass removes the registration and cancels the
 * transition instead.
 */
package unnamed;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowId;

import java.util.ArrayList;

public final class PreDrawTransitionStarter implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public Transition transition;
    public ViewGroup sceneRoot;

    public final boolean onPreDraw() {
        ArrayList<Transition> currentTransitions;
        Transition transition = this.transition;
        final ViewGroup sceneRoot = this.sceneRoot;
        // Both listeners are removed first, so the start runs at most once per registration.
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
        // If the root is no longer registered, nothing starts; returning true lets the frame draw.
        if (!ThreadLocalCache.registry.remove(sceneRoot)) {
            return true;
        }
        // The cached map links each scene root to its list of running transitions.
        ArrayMap2 runningAnimators = ThreadLocalCache.obtain();
        final ArrayList<Transition> runningTransitions = (ArrayList) runningAnimators.get(sceneRoot);
        ArrayList<Transition> previousTransitions = null;
        if (runningTransitions == null) {
            currentTransitions = new ArrayList<>();
            runningAnimators.put(sceneRoot, currentTransitions);
        } else if (runningTransitions.size() > 0) {
            previousTransitions = new ArrayList<>(runningTransitions);
            currentTransitions = runningTransitions;
        } else {
            currentTransitions = runningTransitions;
        }
        currentTransitions.add(transition);
        // Registered with the running map before the transition plays.
        transition.addListener(new TransitionRemover(this, runningAnimators));
        transition.playTransition(sceneRoot, false);
        if (previousTransitions != null) {
            int size = previousTransitions.size();
            int idx = 0;
            while (idx < size) {
                Object obj = previousTransitions.get(idx);
                idx++;
                ((Transition) obj).resume(sceneRoot);
            }
        }
        // Fresh parallel lists: index k of currentStarts pairs with index k of currentEnds, and
        // either side may be null.
        transition.currentStarts = new ArrayList<>();
        transition.currentEnds = new ArrayList<>();
        TransitionValueStore startStore = transition.startValues;
        TransitionValueStore endStore = transition.endValues;
        // Working copies, so matched entries can be removed without changing the captured stores.
        BaseArrayMap startValues = new ArrayMap2((ArrayMap2) startStore.viewValues);
        BaseArrayMap endValues = new ArrayMap2((ArrayMap2) endStore.viewValues);
        int i = 0;
        while (true) {
            int[] matchOrder = transition.matchOrder;
            if (i >= matchOrder.length) {
                break;
            }
            int match = matchOrder[i];
            // Pass 1 pairs entries keyed by the same View. Passes 2, 3 and 4 pair views that share
            // a key in nameValues, idValues (int keys) or itemIdValues (long keys). Any other code
            // is skipped. Each pair is taken out of both copies, so a view is paired at most once
            // and later passes see only what is left.
            if (match != 1) {
                if (match == 2) {
                    ArrayMap2 startNames = (ArrayMap2) startStore.nameValues;
                    ArrayMap2 endNames = (ArrayMap2) endStore.nameValues;
                    int count = startNames.size;
                    for (int i2 = 0; i2 < count; i2++) {
                        View startView = (View) startNames.valueAt(i2);
                        if (startView != null && transition.isValidTarget(startView) && (endNames.get(startNames.keyAt(i2))) != null && transition.isValidTarget((View) endNames.get(startNames.keyAt(i2)))) {
                            TransitionValues startValue = (TransitionValues) startValues.get(startNames.valueAt(i2));
                            TransitionValues endValue = (TransitionValues) endValues.get(endNames.get(startNames.keyAt(i2)));
                            if (startValue != null && endValue != null) {
                                transition.currentStarts.add(startValue);
                                transition.currentEnds.add(endValue);
                                startValues.remove(startNames.valueAt(i2));
                                endValues.remove(endNames.get(startNames.keyAt(i2)));
                            }
                        }
                    }
                } else if (match == 3) {
                    SparseArray startItemIds = (SparseArray) startStore.idValues;
                    SparseArray endItemIds = (SparseArray) endStore.idValues;
                    int numItemIds = startItemIds.size();
                    for (int i2 = 0; i2 < numItemIds; i2++) {
                        View view = (View) startItemIds.valueAt(i2);
                        if (view != null && transition.isValidTarget(view) && endItemIds.get(startItemIds.keyAt(i2)) != null && transition.isValidTarget((View) endItemIds.get(startItemIds.keyAt(i2)))) {
                            TransitionValues startValue = (TransitionValues) startValues.get(startItemIds.valueAt(i2));
                            TransitionValues endValue = (TransitionValues) endValues.get(endItemIds.get(startItemIds.keyAt(i2)));
                            if (startValue != null && endValue != null) {
                                transition.currentStarts.add(startValue);
                                transition.currentEnds.add(endValue);
                                startValues.remove(startItemIds.valueAt(i2));
                                endValues.remove(endItemIds.get(startItemIds.keyAt(i2)));
                            }
                        }
                    }
                } else if (match == 4) {
                    LongSparseArray2 startItemIds = (LongSparseArray2) startStore.itemIdValues;
                    LongSparseArray2 endItemIds = (LongSparseArray2) endStore.itemIdValues;
                    int numItemIds = startItemIds.size();
                    for (int i2 = 0; i2 < numItemIds; i2++) {
                        View startView = (View) startItemIds.valueAt(i2);
                        if (startView != null && transition.isValidTarget(startView)) {
                            View endView = (View) endItemIds.get(startItemIds.keyAt(i2));
                            if (endView != null && transition.isValidTarget(endView)) {
                                TransitionValues startValue = (TransitionValues) startValues.get(startView);
                                TransitionValues endValue = (TransitionValues) endValues.get(endView);
                                if (startValue != null && endValue != null) {
                                    transition.currentStarts.add(startValue);
                                    transition.currentEnds.add(endValue);
                                    startValues.remove(startView);
                                    endValues.remove(endView);
                                }
                            }
                        }
                    }
                }
            } else {
                // Walks backwards because removeAt shifts the entries after the removed index.
                for (int currentId = startValues.size - 1; currentId >= 0; currentId--) {
                    View startView = (View) startValues.keyAt(currentId);
                    if (startView != null && transition.isValidTarget(startView)) {
                        TransitionValues endValue = (TransitionValues) endValues.remove(startView);
                        if (endValue != null && transition.isValidTarget(endValue.view)) {
                            TransitionValues startValue = (TransitionValues) startValues.removeAt(currentId);
                            transition.currentStarts.add(startValue);
                            transition.currentEnds.add(endValue);
                        }
                    }
                }
            }
            i++;
        }
        // Start values left unmatched get a null end.
        for (int index = 0; index < startValues.size; index++) {
            TransitionValues values = (TransitionValues) startValues.valueAt(index);
            if (transition.isValidTarget(values.view)) {
                transition.currentStarts.add(values);
                transition.currentEnds.add(null);
            }
        }
        // End values left unmatched get a null start.
        for (int index = 0; index < endValues.size; index++) {
            TransitionValues values = (TransitionValues) endValues.valueAt(index);
            if (transition.isValidTarget(values.view)) {
                transition.currentEnds.add(values);
                transition.currentStarts.add(null);
            }
        }
        BaseArrayMap oldAnimators = Transition.getRunningAnimators();
        int numOldAnims = oldAnimators.size;
        ViewUtilsImpl viewUtils = ViewUtils.impl;
        WindowId windowId = sceneRoot.getWindowId();
        // Walks backwards because entries may be removed from the map during the loop.
        for (int index = numOldAnims - 1; index >= 0; index--) {
            Animator anim = (Animator) oldAnimators.keyAt(index);
            if (anim != null) {
                TransitionRecord info = (TransitionRecord) oldAnimators.get(anim);
                if (info != null) {
                    View view = info.view;
                    // Only animators recorded for a view in this scene root's window are
                    // considered.
                    if (view != null && info.layout.windowId.equals(windowId)) {
                        TransitionValues oldValues = info.dataSource;
                        TransitionValues startValue = transition.matchStartValues(view, true);
                        TransitionValues endValue = transition.matchEndValues(view, true);
                        // When neither match call finds values, the end value is looked up
                        // directly in endValues by view.
                        if (startValue == null && endValue == null) {
                            endValue = (TransitionValues) ((ArrayMap2) transition.endValues.viewValues).get(view);
                        }
                        // If the new values need a transition, an animator that has not started is
                        // dropped from the map and one already running is cancelled.
                        if ((startValue != null || endValue != null) && info.state.isTransitionRequired(oldValues, endValue)) {
                            if (!anim.isRunning() && !anim.isStarted()) {
                                oldAnimators.remove(anim);
                            } else {
                                anim.cancel();
                            }
                        }
                    }
                }
            }
        }
        // The matched lists are handed over together with the full stores.
        transition.runAnimators(sceneRoot, transition.startValues, transition.endValues, transition.currentStarts, transition.currentEnds);
        transition.end();
        return true;
    }

    /**
     * Nothing to do on attach; only detachment changes the pending start.
     */
    public final void onViewAttachedToWindow(View view) {
    }

    /**
     * Dropping the registry entry makes a later onPreDraw skip the start. Transitions already
     * running on this root are resumed, and the pending one is cancelled with true.
     */
    public final void onViewDetachedFromWindow(View view) {
        final ViewGroup sceneRoot = this.sceneRoot;
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
        ThreadLocalCache.registry.remove(sceneRoot);
        ArrayMap2 runningAnimators = ThreadLocalCache.obtain();
        ArrayList<Transition> transitions = (ArrayList) runningAnimators.get(sceneRoot);
        if (transitions != null && transitions.size() > 0) {
            int size = transitions.size();
            int index = 0;
            while (index < size) {
                Object obj = transitions.get(index);
                index++;
                ((Transition) obj).resume(sceneRoot);
            }
        }
        this.transition.cancel(true);
    }
}
