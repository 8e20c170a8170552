/*
 * Packs several deferred actions into one Runnable chosen by kind: a bottom sheet call, delivering
 * or failing a result through a registry, three launcher actions, and feeding one input future
 * into a list-combining future. Each kind casts target and payload to its own types, and argument
 * is read differently per kind: as a lookup key for the registry, a session number for the
 * launcher, or a list index for the futures.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zaldetia.sdkbridge.TapOpenSDKInstance;
import com.zaldetia.sdkbridge.achievement.AchievementManager;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class TaskRunnable4 implements Runnable {
    // Selects which deferred action run() performs.
    public final int kind;
    /**
     * Object the action works on; its type depends on kind.
     */
    public final Object target;
    public final int argument;
    /**
     * Second object for the action, such as a view, result, exception, task or future.
     */
    public final Object payload;

    public TaskRunnable4(Object target, int argument, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int argument = this.argument;
        Object target = this.target;
        Object payload = this.payload;
        switch (kind) {
            // Kind 0 passes argument and the view to the bottom sheet behavior's m method.
            case 0:
                ((BottomSheetBehavior) target).m(argument, (View) payload);
                break;
            case 1: {
                ResultRegistry registry = (ResultRegistry) target;
                ActivityResultPayload parcelable = (ActivityResultPayload) payload;
                Object result = parcelable.value;
                // argument is mapped to a string key; with no key nothing happens.
                String key = (String) registry.b.get(argument);
                if (key != null) {
                    CallbackEntry contract = (CallbackEntry) registry.f.get(key);
                    if ((contract != null) && (contract.callback != null)) {
                        ResultCallback callback = contract.callback;
                        // The callback runs only if key was still in registry.e, and removing it
                        // means that entry cannot trigger delivery twice.
                        if (registry.e.remove(key)) {
                            callback.onResult(result);
                        }
                    } else {
                        // With no usable callback, the result is stored in registry.g under key so
                        // it can be picked up later.
                        registry.h.remove(key);
                        registry.g.put(key, result);
                    }
                }
                break;
            }
            case 2: {
                IntentSender.SendIntentException e = (IntentSender.SendIntentException) payload;
                ((ResultRegistry) target).a(argument, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e));
                break;
            }
            case 3: {
                EmbedDradaBexGameLauncher this_ = (EmbedDradaBexGameLauncher) target;
                EmbedDradaBexGameLauncher instance = EmbedDradaBexGameLauncher.instance;
                // Payload runs only while the session counter still equals argument, so a task
                // queued for an earlier session is dropped.
                if (this_.sessionCounter.get() == argument) {
                    ((Runnable) payload).run();
                }
                break;
            }
            case 4: {
                EmbedDradaBexGameLauncher this_ = (EmbedDradaBexGameLauncher) target;
                EmbedDradaBexGameLauncher instance = EmbedDradaBexGameLauncher.instance;
                String achievementId = (String) payload;
                // Unlocking happens only when a manager is returned; the id goes through
                // nonEmptyOrNull first.
                AchievementManager opensdk = this_.requireAchievementManager(argument, achievementId);
                if (opensdk != null) {
                    opensdk.unlockAchievement(EmbedDradaBexGameLauncher.nonEmptyOrNull(achievementId));
                }
                break;
            }
            case 5: {
                EmbedDradaBexGameLauncher this_ = (EmbedDradaBexGameLauncher) target;
                EmbedDradaBexGameLauncher instance = EmbedDradaBexGameLauncher.instance;
                EmbedDradaBexGameLauncher.resetSession(this_, argument, (TapOpenSDKInstance) payload);
                break;
            }
            default: {
                // Stores one input future's value at index argument of the combined list, then
                // counts down the remaining inputs.
                ListFuture future = (ListFuture) target;
                Future value = (AdSource) payload;
                boolean allMustSucceed = future.c;
                AtomicInteger remainingFutures = future.d;
                ArrayList futures = future.b;
                if (!future.isDone() && futures != null) {
                    try {
                        // The input must already be done here, so reading its value does not wait
                        // for it.
                        CoreUtils.checkState("Tried to set value from future which is not done", value.isDone());
                        Object computedFutures = ShapeParser.getUninterruptibly(value);
                        futures.set(argument, computedFutures);
                    } catch (CancellationException e) {
                        // With allMustSucceed, a cancelled input cancels the combined future and a
                        // failure fails it; otherwise the slot is left as it was. An Error always
                        // fails it.
                        if (allMustSucceed) {
                            future.cancel(false);
                        }
                    } catch (ExecutionException e) {
                        if (allMustSucceed) {
                            future.f.setException(e.getCause());
                        }
                    } catch (RuntimeException e) {
                        if (allMustSucceed) {
                            future.f.setException(e);
                        }
                    } catch (Error e) {
                        future.f.setException(e);
                    } finally {
                        // Runs on success and failure alike, so the last input to finish always
                        // reaches the completion step.
                        int remaining = remainingFutures.decrementAndGet();
                        CoreUtils.checkState("Less than 0 remaining futures", remaining >= 0);
                        if (remaining == 0) {
                            // The list is read again once the last future has completed.
                            ArrayList latestFutures = future.b;
                            // A cleared list at this point is accepted only if the combined future
                            // is already done.
                            if (latestFutures != null) {
                                ResultCompleter valueSetter = future.f;
                                // The combined future receives a copy of the list.
                                ArrayList result = new ArrayList(latestFutures);
                                valueSetter.set(result);
                            } else {
                                CoreUtils.checkState(null, future.isDone());
                            }
                        }
                    }
                } else {
                    // A finished combined future or cleared list is accepted here only when
                    // allMustSucceed is set.
                    CoreUtils.checkState("Future was done before all dependencies completed", allMustSucceed);
                }
                break;
            }
        }
    }

    /**
     * Shortcut for kind 0 with a bottom sheet behavior and view.
     */
    public TaskRunnable4(BottomSheetBehavior bottomSheetBehavior, View view, int i) {
        this.kind = 0;
        this.target = bottomSheetBehavior;
        this.payload = view;
        this.argument = i;
    }
}
