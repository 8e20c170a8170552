package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import sdk.dradabex.embed.SCEUninstallService;

import xd.dradabex.game.SCEGameLauncher;
import kotlin.coroutines.Continuation;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object target;
    public final Object payload;

    public TaskRunnable(final int kind, Object target, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                final FutureListener futureListener = (FutureListener)this.payload;
                Object value;
                try {
                    value = ShapeParser.getResult((Future)this.target);
                }
                catch (final ExecutionException e) {
                    final Throwable cause = e.getCause();
                    if (cause == null) {
                        futureListener.onFailure(e);
                    }
                    else {
                        futureListener.onFailure(cause);
                    }
                    return;
                }
                catch (final RuntimeException e) {
                    futureListener.onFailure(e);
                    return;
                }
                catch (final Error error) {
                    futureListener.onFailure(error);
                    return;
                }
                futureListener.onSuccess(value);
                return;
            }


            case 1:
                ((RecreateCallbacks)this.target).activity = this.payload;
                break;

            case 2:
                ((Application)this.target).unregisterActivityLifecycleCallbacks((RecreateCallbacks)this.payload);
                break;

            case 3: {

                final Object activity = this.payload;
                final Object instance = this.target;
                try {
                    final Method stopWithReasonMethod = RecreateHelper.stopWithReasonMethod;
                    if (stopWithReasonMethod != null) {
                        stopWithReasonMethod.invoke(instance, activity, false, "AppCompat recreation");
                    }
                    else {
                        RecreateHelper.stopLegacyMethod.invoke(instance, activity, false);
                    }
                }
                catch (final RuntimeException e) {
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                }
                catch (final Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                return;
            }

            case 4: {
                final ShareAdapter shareAdapter = (ShareAdapter)this.target;
                final Typeface typeface = (Typeface)this.payload;
                final FontCallback fontCallback = (FontCallback)shareAdapter.wrapped;
                if (fontCallback != null) {
                    fontCallback.onFontRetrieved(typeface);
                }
                break;
            }

            case 5: {
                try {
                    final ChainedFuture chainedFuture = (ChainedFuture)this.payload;
                    final Object awaitValue = ShapeParser.awaitValue((AdSource)this.target);
                    final FutureResultCallback futureCallback = chainedFuture.callback;
                    if (futureCallback != null) {
                        futureCallback.onSuccess(awaitValue);
                    }
                }
                catch (final CancellationException e) {
                    ((ChainedFuture)this.payload).cancel(false);
                }
                catch (final ExecutionException e) {
                    final ChainedFuture chainedFuture2 = (ChainedFuture)this.payload;
                    final Throwable cause2 = e.getCause();
                    final FutureResultCallback futureCallback2 = chainedFuture2.callback;
                    if (futureCallback2 != null) {
                        futureCallback2.onFailure(cause2);
                        break;
                    }
                }
                finally {
                    ((ChainedFuture)this.payload).chainedFuture = null;
                }
                break;
            }

            case 6:
                ClipHelper.setClipBounds((View)this.target, (Rect)this.payload);
                break;

            case 7:
                ((OperationState)this.target).complete();
                if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Transition for operation " + (androidx.fragment.app.y)this.payload + "has completed");
                }
                break;

            case 8: {
                ((ContinuationTarget)this.target).resumeWith((CoroutineContext2)this.payload);
                break;
            }

            case 9: {
                // runs queued tasks, handing back to the dispatcher after 16 of them when it asks
                final TaskQueue taskQueue = (TaskQueue)this.payload;
                final BaseConfig baseConfig = taskQueue.config;
                int i = 0;
                do {
                    try {
                        ((Runnable)this.target).run();
                    }
                    catch (final Throwable t2) {
                        MediaUtils.handleCoroutineException(EmptyContext.INSTANCE, t2);
                    }
                    final Runnable poll = taskQueue.poll();
                    if (poll == null) {
                        return;
                    }
                    this.target = poll;
                } while (++i < 16 || !baseConfig.canContinue(taskQueue));
                baseConfig.reschedule(taskQueue, this);
                break;
            }
            case 10: {
                final Continuation continuation2 = (Continuation)this.target;
                final StartupTaskRunner2 startupTaskRunner2 = (StartupTaskRunner2)this.payload;
                Object o;
                try {
                    o = startupTaskRunner2.invoke();
                }
                catch (final Throwable t3) {
                    o = ResultSupport.createFailure(t3);
                }
                continuation2.resumeWith(!(o instanceof ResultFailure) ? o : null);
                break;
            }

            case 11: {
                ((ResultListener)this.target).accept(this.payload);
                break;

            }

            case 12:
                ((ContinuationTarget)this.payload).resumeWith((ResumeValue)this.target);
                break;

            case 13:
                ((SCEGameLauncher)((TaskRunnable3)this.payload).target).setTaskDescription(new ActivityManager.TaskDescription("", (Bitmap)this.target));
                break;

            case 14: {
                final ResultCallback3 resultCallback3 = (ResultCallback3)this.target;
                final UninstallServiceStub uninstallServiceStub = (UninstallServiceStub)this.payload;
                final SCEUninstallService service = uninstallServiceStub.service;
                try {
                    SCEUninstallService.broadcastGameSizes(service, SCEUninstallService.collectInstalledGameSizes(service));
                }
                catch (final Exception e) {
                    Log.e(service.logTag, "getAllGameSize error: " + e.getMessage());
                    SCEUninstallService.broadcastGameSizes(service, new HashMap<>());
                }
                finally {
                    service.sizeCallbacks.unregister(resultCallback3);
                }
                break;
            }
            case 15: {
                final androidx.fragment.app.f f = (androidx.fragment.app.f)this.payload;
                f.b.remove((androidx.fragment.app.y)this.target);
                f.c.remove((androidx.fragment.app.y)this.target);
                break;
            }

            default: {
                final DragHelper dragHelper = ((SwipeDismissBehavior)this.payload).a;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    final WeakHashMap viewMap = ViewCompatHelper.viewMap;
                    ((View)this.target).postOnAnimation(this);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            default:
                return super.toString();

            case 0:
                return TaskRunnable.class.getSimpleName() + "," + (FutureListener) this.payload;
        }
    }

    public TaskRunnable(final Object payload, final Object target, final int kind, final boolean unused) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    public TaskRunnable(final SwipeDismissBehavior swipeDismissBehavior, final View view, final boolean unused) {
        this.kind = 16;
        this.payload = swipeDismissBehavior;
        this.target = view;
    }

    public TaskRunnable(final ClipHelper clipHelper, final View view, final Rect rect) {
        this.kind = 6;
        this.target = view;
        this.payload = rect;
    }
}
