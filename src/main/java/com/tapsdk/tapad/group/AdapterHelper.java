/*
 * Turns ad-serving data into calls on adapter loaders. parseLoadResponse converts a server JSON
 * reply into a LoadPlan of route entries. loadAdapter creates an adapter class by its name through
 * reflection and caches it in adapterInstances. wrapLoader checks the instance against the
 * requested ad type and wraps it as a RouteLoader. The per-type load methods build an
 * AdapterLoadRequest from a route entry and the caller's request, plus the fields that type needs.
 * buildRequestParams and putErrorInfo fill reporting maps. The executor and the instance cache are
 * static and shared by every caller in the process.
 */
package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.group.ads.AdData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DispatchHandler;
import unnamed.DispatchingCallback;

/**
 * 三方广告适配器的加载与请求构建。
 */
public abstract class AdapterHelper {

    /**
     * Core size 0 with a SynchronousQueue means tasks are never queued: each task goes straight to
     * an idle thread or to a new one, and idle threads exit after 60 seconds. With no upper thread
     * limit, AbortPolicy only throws RejectedExecutionException to the submitter when a hand-off
     * cannot be made.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            AdapterHelper::newAdapterThread,
            new ThreadPoolExecutor.AbortPolicy()
    );

    /**
     * Maps an adapter class name (ptype) to its wrapped RouteLoader. loadAdapter reads and writes
     * it only inside a block synchronized on the map itself.
     */
    public static final HashMap adapterInstances = new HashMap<>();

    public static Thread newAdapterThread(Runnable runnable) {
        return new Thread(runnable, "dirichlet_adapter");
    }

    /**
     * Each value is written under two key names. A null or empty requestId, a null request or a
     * null adType leaves out its group of keys. For example, requestId "r1" with a null request
     * and type Banner gives request_id=r1, ad_request_id=r1, ad_space_type=Banner and
     * ad_type=Banner.
     */
    public static HashMap buildRequestParams(String requestId, DirichletAdRequest request, AdType adType) {
        HashMap params = new HashMap<>();
        if (requestId != null && !requestId.isEmpty()) {
            params.put("request_id", requestId);
            params.put("ad_request_id", requestId);
        }

        if (request != null) {
            params.put("ad_space_id", request.spaceId);
            params.put("space_id", request.spaceId);
            params.put("width", request.expressViewAcceptedWidth);
            params.put("height", request.expressViewAcceptedHeight);
        }

        if (adType != null) {
            String adTypeStr;
            switch (adType) {
                case ExpressFeedAd:
                    adTypeStr = "ExpressFeedAd";
                    break;
                case NativeFeedAd:
                    adTypeStr = "NativeFeedAd";
                    break;
                case SplashAd:
                    adTypeStr = "SplashAd";
                    break;
                case InterstitialAd:
                    adTypeStr = "InterstitialAd";
                    break;
                case RewardedAd:
                    adTypeStr = "RewardedAd";
                    break;
                case Banner:
                    adTypeStr = "Banner";
                    break;
                // An enum constant not listed above is still reported, as an empty type string.
                default:
                    adTypeStr = "";
                    break;
            }
            params.put("ad_space_type", adTypeStr);
            params.put("ad_type", adTypeStr);
        }
        return params;
    }

    public static void putErrorInfo(HashMap params, int errorCode, String errorMessage) {
        params.put("error_code", errorCode);
        // A null message is stored as "", so error_msg is always present. The error_msg_hash entry
        // (String.hashCode) is added only for a non-empty message, so equal texts give equal
        // hashes.
        if (errorMessage == null) {
            errorMessage = "";
        }
        params.put("error_msg", errorMessage);
        if (!errorMessage.isEmpty()) {
            params.put("error_msg_hash", errorMessage.hashCode());
        }
    }

    /**
     * 根据 ptype 加载并实例化对应的 Loader（单例化，按 ptype 复用）。
     */
    public static RouteLoader loadAdapter(AdType adType, String ptype) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // On the first call for a ptype, this loads the class, runs its no-argument constructor,
        // wraps the instance and caches it. Later calls return the cached wrapper whatever adType
        // they pass, so the adType of the first successful call decides the wrapping. If a
        // reflective step throws, or wrapLoader throws IllegalStateException, the exception
        // propagates and nothing is cached, so the next call tries again.
        HashMap hashMap = adapterInstances;
        synchronized (hashMap) {
            RouteLoader adapter = (RouteLoader) hashMap.get(ptype);
            if (adapter == null) {
                Class<?> spiLoaderClass = Class.forName(ptype);
                Constructor<?> constructor = spiLoaderClass.getDeclaredConstructor();
                Object instance = constructor.newInstance();
                RouteLoader spiLoader = wrapLoader(adType, instance);
                hashMap.put(ptype, spiLoader);
                return spiLoader;
            }
            return adapter;
        }
    }

    /**
     * Every failure gives null, because the whole parse sits inside catch Throwable. That covers a
     * missing key, a space_id that is not numeric, a space mismatch, an empty request_id and an
     * empty routes array. The load-level count, preload flag, double-window flag and screen type
     * are copied into every route entry.
     */
    public static LoadPlan parseLoadResponse(JSONObject jsonObject, long requestSpaceId) {
        try {
            String requestId = jsonObject.getString("request_id");
            JSONObject load = jsonObject.getJSONObject("load");
            // space_id arrives as a string and is parsed to long. For example, "1002" against
            // requestSpaceId 1001 gives null.
            long spaceId = Long.parseLong(load.getString("space_id"));
            if (spaceId != requestSpaceId) {
                return null;
            }

            int count = load.getInt("count");
            boolean isPreload = load.getBoolean("is_preload");
            boolean doubleWindow = load.getBoolean("double_window");
            int screenType = load.getInt("screen_type");

            JSONArray routes = jsonObject.getJSONArray("routes");
            ArrayList<AdRouteEntry> list = new ArrayList<>(routes.length());
            for (int i = 0; i < routes.length(); i++) {
                JSONObject jsonObject1 = routes.getJSONObject(i);
                int routeKey = jsonObject1.getInt("route_key");
                JSONObject codeBit = jsonObject1.getJSONObject("code_bit");
                // metadata is optional. When present, it is kept as JSON text. When absent, it is
                // null.
                String metadata = jsonObject1.has("metadata") ? jsonObject1.getJSONObject("metadata").toString() : null;
                list.add(AdRouteEntry.create(routeKey, codeBit, count, isPreload, doubleWindow, screenType, metadata));
            }
            // These checks run after all routes are parsed, so a malformed route already returns
            // null through the catch before them.
            if (requestId.isEmpty() || list.isEmpty()) {
                return null;
            }
            // The routes list is wrapped unmodifiable, so holders of the plan cannot change its
            // entries.
            return new LoadPlan(requestId, Collections.unmodifiableList(list));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The requested type and the loader's interface must agree. For example, a Banner request
     * needs an AdapterBannerLoader. Each matching branch builds a DispatchingCallback around the
     * loader and a DispatchHandler with a type-specific integer, then passes both to adaptSpi.
     */
    public static RouteLoader wrapLoader(AdType t, Object loader) {
        if (t == AdType.Banner && loader instanceof AdapterBannerLoader) {
            AdapterBannerLoader spiLoader = (AdapterBannerLoader) loader;
            DispatchingCallback spi = new DispatchingCallback(spiLoader, 15);
            DispatchHandler wrapper = new DispatchHandler(21);
            return adaptSpi(spi, wrapper);
        } else if (t == AdType.ExpressFeedAd && loader instanceof AdapterExpressFeedLoader) {
            AdapterExpressFeedLoader spiLoader = (AdapterExpressFeedLoader) loader;
            DispatchingCallback spi = new DispatchingCallback(spiLoader, 18);
            DispatchHandler wrapper = new DispatchHandler(22);
            return adaptSpi(spi, wrapper);
        } else if (t == AdType.NativeFeedAd && loader instanceof AdapterNativeFeedLoader) {
            AdapterNativeFeedLoader spiLoader = (AdapterNativeFeedLoader) loader;
            DispatchingCallback spi = new DispatchingCallback(spiLoader, 19);
            DispatchHandler wrapper = new DispatchHandler(23);
            return adaptSpi(spi, wrapper);
        } else if (t == AdType.InterstitialAd && loader instanceof AdapterInterstitialLoader) {
            AdapterInterstitialLoader spiLoader = (AdapterInterstitialLoader) loader;
            DispatchingCallback spi = new DispatchingCallback(spiLoader, 21);
            DispatchHandler wrapper = new DispatchHandler(24);
            return adaptSpi(spi, wrapper);
        } else if (t == AdType.SplashAd && loader instanceof AdapterSplashLoader) {
            AdapterSplashLoader spiLoader = (AdapterSplashLoader) loader;
            DispatchingCallback spi = new DispatchingCallback(spiLoader, 16);
            DispatchHandler wrapper = new DispatchHandler(19);
            return adaptSpi(spi, wrapper);
        } else if (t == AdType.RewardedAd && loader instanceof AdapterRewardLoader) {
            AdapterRewardLoader spiLoader = (AdapterRewardLoader) loader;
            DispatchingCallback spi = new DispatchingCallback(spiLoader, 17);
            DispatchHandler wrapper = new DispatchHandler(20);
            return adaptSpi(spi, wrapper);
        }
        // Reached for a mismatched pair and also for a null type.
        throw new IllegalStateException("loader does not implement the " + t + " adapter SPI");
    }

    /**
     * Banner, express-feed and native-feed loaders get only the shared request built by
     * buildLoadRequest.
     */
    public static void loadBanner(AdapterBannerLoader loader, Context context, AdRouteEntry plan, DirichletAdRequest request, AdapterLoadCallback callback) {
        loader.load(context, buildLoadRequest(plan, request), callback);
    }

    public static void loadExpressFeed(AdapterExpressFeedLoader loader, Context context, AdRouteEntry plan, DirichletAdRequest request, AdapterLoadCallback callback) {
        loader.load(context, buildLoadRequest(plan, request), callback);
    }

    public static void loadNativeFeed(AdapterNativeFeedLoader loader, Context context, AdRouteEntry plan, DirichletAdRequest request, AdapterLoadCallback callback) {
        loader.load(context, buildLoadRequest(plan, request), callback);
    }

    /**
     * The returned RouteLoader keeps spi and wrapper. Because the result is cached per ptype, one
     * wrapper is shared by every load, while each load gets its own AdapterCallbackBridge around
     * the caller's callback.
     */
    public static RouteLoader adaptSpi(AdapterLoaderSpi spi, SpiCallbackWrapper wrapper) {
        return (context, adRouteEntry, request, adapterLoadCallback) -> spi.load(context, adRouteEntry, request,
                new AdapterCallbackBridge(adapterLoadCallback, wrapper));
    }

    /**
     * Combines route fields (code bit, count, screen type, metadata, preload) with request fields
     * (accepted express view size, minaId, query). Both arguments are dereferenced, so a null one
     * throws NullPointerException.
     */
    public static AdapterLoadRequest buildLoadRequest(AdRouteEntry plan, DirichletAdRequest request) {
        return new AdapterLoadRequest(plan.codeBit, request.expressViewAcceptedWidth, request.expressViewAcceptedHeight, plan.count, plan.screenType, request.minaId, request.query, plan.metadata, plan.isPreload);
    }

    public static void loadInterstitial(AdapterInterstitialLoader loader, Context context, AdRouteEntry plan, DirichletAdRequest request, AdapterLoadCallback callback) {
        AdapterLoadRequest adapterLoadRequest = buildLoadRequest(plan, request);
        boolean isPreload = plan.isPreload;
        // The preload flag goes into the base request and is also passed again here, together with
        // whether the route's ad type is NativeFeedAd and the double-window flag.
        loader.load(context, new AdapterInterstitialLoadRequest(adapterLoadRequest, isPreload, plan.adType == AdType.NativeFeedAd, plan.doubleWindow), callback);
    }

    public static void loadSplash(AdapterSplashLoader loader, Context context, AdRouteEntry plan, DirichletAdRequest request, AdapterLoadCallback callback) {
        AdapterLoadRequest adapterLoadRequest = buildLoadRequest(plan, request);
        // Splash and reward requests use the accepted image size, not the express view size used
        // in the base request.
        int width = request.expressImageAcceptedWidth;
        int height = request.expressImageAcceptedHeight;
        int bidFloor = plan.bidFloor;
        boolean nativeFeed = plan.adType == AdType.NativeFeedAd;
        loader.load(context, new AdapterSplashLoadRequest(adapterLoadRequest, width, height, bidFloor, nativeFeed, plan.priority, plan.timeoutMs, plan.doubleWindow), callback);
    }

    public static void loadReward(AdapterRewardLoader loader, Context context, AdRouteEntry plan, DirichletAdRequest request, AdapterLoadCallback callback) {
        AdapterLoadRequest adapterLoadRequest = buildLoadRequest(plan, request);
        int width = request.expressImageAcceptedWidth;
        int height = request.expressImageAcceptedHeight;
        int bidFloor = plan.bidFloor;
        boolean nativeFeed = plan.adType == AdType.NativeFeedAd;
        // Reward requests also carry the request's reward amount and name, user id and extra1.
        loader.load(context, new AdapterRewardLoadRequest(adapterLoadRequest, width, height, bidFloor, nativeFeed, request.rewardAmount, request.rewardName, request.userId, request.extra1), callback);
    }

    /**
     * A null list and null items are skipped. An exception from one destroy is swallowed, so the
     * remaining items are still destroyed.
     */
    public static void destroyAll(List<AdData> list) {
        if (list != null) {
            for (AdData item : list) {
                if (item != null) {
                    try {
                        item.destroy();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

}
