/*
 * Creates Typefaces from font-family entries, choosing a platform-specific implementation once at
 * class load and caching results under a key built from package, name, weight, id and style. A
 * provider entry first tries a named system family, then FontRequestLoader's cache. Failing both,
 * it either fetches synchronously, optionally with a timeout on the loader's executor, or queues
 * an asynchronous fetch in which callers for the same key share one task through pendingReplies. A
 * file-based entry goes straight to impl. Outcomes are reported through the optional FontCallback.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TypefaceCompat {
    /**
     * Written only at the end of createTypeface, so a system-family typeface returned early is
     * never stored here; created with a bound of 16.
     */
    public static final BoundedCache typefaceCache;
    public static Objects2 impl;

    static {
        // Chosen from the newest API level downward; below 26 the API 24 variant is used only when
        // its privateMethod lookup succeeded, else the legacy one.
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new Api29TypefaceImpl();
        } else if (Build.VERSION.SDK_INT >= 28) {
            impl = new Api28TypefaceImpl();
        } else if (Build.VERSION.SDK_INT >= 26) {
            impl = new Api26TypefaceImpl();
        } else {
            Method method = Api24TypefaceImpl.privateMethod;
            if (method == null) {
                Log.w("TypefaceCompatApi24Impl", "Unable to collect necessary private methods.Fallback to legacy implementation.");
            }
            if (method != null) {
                impl = new Api24TypefaceImpl();
            } else {
                impl = new LegacyTypefaceImpl();
            }
        }
        typefaceCache = new BoundedCache(16);
    }

    /**
     * Returns null when an asynchronous fetch was started or joined, or when loading failed;
     * otherwise returns the created or cached typeface.
     */
    public static Typeface createTypeface(Context context, FontFamilyEntry entry, Resources resources, int id, String str, int weight, int style, FontCallback callback, boolean isRequestFromLayoutInflator) {
        Typeface typeface = null;
        load: {
            if (entry instanceof ProviderFontEntry) {
                ProviderFontEntry providerEntry = (ProviderFontEntry) entry;
                String familyName = providerEntry.systemFontFamilyName;
                Typeface systemTypeface;
                // A named family counts as found only if it differs from the default typeface, so
                // equality with the default is treated as not found.
                if (familyName != null && !familyName.isEmpty()) {
                    systemTypeface = Typeface.create(familyName, 0);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                    if (systemTypeface == null || systemTypeface.equals(defaultTypeface)) {
                        systemTypeface = null;
                    }
                } else {
                    systemTypeface = null;
                }
                if (systemTypeface != null) {
                    if (callback != null) {
                        callback.callbackSuccessAsync(systemTypeface, null);
                    }
                    return systemTypeface;
                }
                // Inflation requests block only when the entry's fetchStrategy is 0, and other
                // callers block only when no callback was given. For example, an inflator request
                // with strategy 1 goes asynchronous, while a direct call with a null callback
                // fetches synchronously.
                boolean isBlockingFetch = isRequestFromLayoutInflator ? providerEntry.fetchStrategy == 0 : callback == null;
                int timeout;
                if (isRequestFromLayoutInflator) {
                    timeout = providerEntry.timeout;
                } else {
                    // Non-inflator requests use -1, which selects loadFontSync on the calling
                    // thread with no time limit.
                    timeout = -1;
                }
                Handler handler = FontCallback.getHandler(null);
                CallbackHolder holder = new CallbackHolder();
                holder.callback = callback;
                FontRequestData request = providerEntry.request;
                FontResultDispatcher dispatcher = new FontResultDispatcher(holder, handler, 2, false);
                if (isBlockingFetch) {
                    BoundedCache requestCache = FontRequestLoader.typefaceCache;
                    // The key joins the request's cacheId with style, so one request in two styles
                    // is cached and deduplicated separately.
                    String cacheKey = (String) request.cacheId + "-" + style;
                    Typeface cached = (Typeface) FontRequestLoader.typefaceCache.get(cacheKey);
                    if (cached != null) {
                        // Even on a cache hit the callback is posted through the handler rather
                        // than made inline, while the typeface is returned at once.
                        handler.post(new DeferredRunnable(4, holder, cached));
                        typeface = cached;
                    } else if (timeout == -1) {
                        TypefaceResult typefaceResult = FontRequestLoader.loadFontSync(cacheKey, context, request, style);
                        dispatcher.deliver(typefaceResult);
                        typeface = typefaceResult.typeface;
                    } else {
                        FontLoadTask task = new FontLoadTask(cacheKey, context, request, style, 0);
                        try {
                            Future future = FontRequestLoader.executor.submit(task);
                            Object result;
                            try {
                                // Waits at most timeout milliseconds. A timeout is rethrown as
                                // InterruptedException so it shares the failure path below, while
                                // an execution failure propagates as RuntimeException.
                                result = future.get(timeout, TimeUnit.MILLISECONDS);
                            } catch (ExecutionException e) {
                                throw new RuntimeException(e);
                            } catch (TimeoutException e) {
                                throw new InterruptedException("timeout");
                            }
                            TypefaceResult typefaceResult = (TypefaceResult) result;
                            dispatcher.deliver(typefaceResult);
                            typeface = typefaceResult.typeface;
                        } catch (InterruptedException e) {
                            Handler dispatchHandler = (Handler) dispatcher.handler;
                            CallbackHolder dispatchHolder = (CallbackHolder) dispatcher.holder;
                            // On timeout or interruption the caller is sent -3 through the
                            // handler, typeface stays null, and nothing is cached.
                            dispatchHandler.post(new FailureRunnable(dispatchHolder, -3));
                        }
                    }
                } else {
                    BoundedCache requestCache = FontRequestLoader.typefaceCache;
                    String cacheKey = (String) request.cacheId + "-" + style;
                    Typeface cached = (Typeface) FontRequestLoader.typefaceCache.get(cacheKey);
                    if (cached != null) {
                        handler.post(new DeferredRunnable(4, holder, cached));
                        typeface = cached;
                    } else {
                        ReplyConsumer reply = new ReplyConsumer(dispatcher, 1);
                        // The lock makes check-and-register atomic: the first caller for a key
                        // creates the reply list and starts the task, and later callers only
                        // append to it.
                        synchronized (FontRequestLoader.lock) {
                            SimpleMap pendingReplies = FontRequestLoader.pendingReplies;
                            ArrayList replies = (ArrayList) pendingReplies.get(cacheKey);
                            if (replies != null) {
                                // a request for this font is already running
                                replies.add(reply);
                                // Leaving the labelled block skips starting a second task and
                                // returns null; this caller's reply waits in the existing list.
                                break load;
                            }
                            ArrayList newReplies = new ArrayList<>();
                            newReplies.add(reply);
                            pendingReplies.put(cacheKey, newReplies);
                        }
                        FontLoadTask task = new FontLoadTask(cacheKey, context, request, style, 1);
                        ThreadPoolExecutor executor = FontRequestLoader.executor;
                        ReplyConsumer completion = new ReplyConsumer(cacheKey, 2);
                        // Completion is posted to this thread's looper, or to the main looper if
                        // the thread has none.
                        Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper())
                                : new Handler();
                        ReplyRunnable runnable = new ReplyRunnable();
                        runnable.callable = task;
                        runnable.consumer = completion;
                        runnable.handler = replyHandler;
                        executor.execute(runnable);
                    }
                }
            } else {
                // Every non-provider entry is cast to FontFilesEntry and built synchronously, then
                // the callback gets success or -3.
                typeface = impl.createFromFontFiles(context, (FontFilesEntry) entry, resources, style);
                if (callback != null) {
                    if (typeface != null) {
                        callback.callbackSuccessAsync(typeface, null);
                    } else {
                        callback.callbackFailAsync(-3, null);
                    }
                }
            }
        }
        // Asynchronous fetches and failures leave typeface null, so only results available right
        // away are cached.
        if (typeface != null) {
            typefaceCache.put(createCacheKey(resources, id, str, weight, style), typeface);
        }
        return typeface;
    }

    public static String createCacheKey(Resources resources, int id, String str, int weight, int style) {
        // Joins five parts with dashes; for example, package app, str font, weight 400, id 5 and
        // style 1 give app-font-400-5-1.
        return resources.getResourcePackageName(id) + "-" + str + "-" + weight + "-" + id + "-" + style;
    }
}
