/*
 * Gathers the device data an API request asks for and returns it as JSON. prefetchFacts starts the
 * slow work (an installed-package fetch through IoniaManager, and a network-provider location fix
 * on the main looper), and collectFacts later reads whatever is cached. Each part needs both the
 * request's own boolean flag and the matching RuntimeState switch, and the disabled field turns
 * all of them off. Staleness is tracked with counters: requestEpoch moves on each permission
 * change, locationEpoch on each resetLocation, and the IoniaManager security epoch tags the
 * package snapshot. Results captured under an older value are discarded. Each data kind has a
 * TaskDispatcher whose get returns a token, where zero means no load starts, and whose put takes
 * the outcome.
 */
package com.tapsdk.tapad.internal.platform;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.AppInfo;
import com.tapsdk.tapad.internal.ionia.AppListResponse;
import com.tapsdk.tapad.internal.runtime.DeviceInfoUtils;
import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.internal.runtime.TaskDispatcher;
import com.tapsdk.tapad.internal.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DispatchTask7;
import unnamed.PermissionedBundleTask;
import unnamed.PlatformDataSource;
import unnamed.PlatformTask;

/**
 * Collects device environment facts for ad requests (installed app list, location, Wi-Fi, sensors).
 * Each part is gated by the request's capability flags and by the runtime's privacy switches.
 */
public final class DeviceInfoProvider {

    /**
     * Location requests and their 15-second timeouts are posted here, so location work runs on the
     * main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context context;
    /**
     * Allows at most one installed-package fetch in flight. It is set by a compare-and-set and
     * released in every exit path of refreshInstalledPackages.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Captured when a package fetch starts. onPermissionsChanged bumps it, and the fetch callback
     * then throws its result away.
     */
    public final AtomicLong requestEpoch = new AtomicLong();

    /**
     * Registered with RuntimeState.listeners by the constructor.
     */
    public final Runnable refreshTask = new PlatformTask(this, 0);

    /** Incremented by resetLocation(); requests and samples of an older epoch are not applied. */
    public final AtomicLong locationEpoch = new AtomicLong();
    public final TaskDispatcher packagesCache = new TaskDispatcher();
    public final TaskDispatcher locationCache = new TaskDispatcher();
    public final TaskDispatcher bssidCache = new TaskDispatcher();
    public final TaskDispatcher ssidCache = new TaskDispatcher();
    public final TaskDispatcher sensorsCache = new TaskDispatcher();

    /** Volatile replace, not mutate: collectFacts snapshots the reference once, immune to concurrent refresh. */
    public volatile InstalledSnapshot installedSnapshot = InstalledSnapshot.EMPTY;
    /**
     * Lets refreshInstalledPackages clear a stale snapshot only if the field still holds the
     * instance it inspected, so a newer snapshot written concurrently is not overwritten.
     */
    private static final AtomicReferenceFieldUpdater<DeviceInfoProvider, InstalledSnapshot> SNAPSHOT_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(DeviceInfoProvider.class, InstalledSnapshot.class, "installedSnapshot");
    /**
     * Written by LocationRequest.acceptLocation and read by collectFacts. A sample counts only
     * while its generation equals locationEpoch.
     */
    public volatile LocationSample lastLocation;
    /**
     * Looked up lazily on the first requestLocation and reused afterwards.
     */
    public LocationManager locationManager;
    /**
     * At most one location request at a time. It is set in requestLocation and cleared only by
     * LocationRequest.cancel while this is still the request stored here.
     */
    public LocationRequest pendingRequest;

    public static volatile TapAdCustomController customController;
    public volatile boolean disabled;

    public DeviceInfoProvider(Context context) {
        // Keeps the application context rather than the caller's, so the provider does not hold on
        // to a shorter-lived context.
        this.context = context.getApplicationContext();
        RuntimeState.listeners.addIfAbsent(refreshTask);
    }

    public void onPermissionsChanged() {
        // Bumped first, so any package fetch already in flight discards its result even when the
        // switch stays on.
        requestEpoch.incrementAndGet();
        // Each kind whose switch is now off (or all kinds, when disabled) loses its cached value.
        // Kinds that are still allowed keep theirs.
        if (disabled || !RuntimeState.allowLocation()) {
            resetLocation();
        }
        if (disabled || !RuntimeState.allowInstalledPackages()) {
            installedSnapshot = InstalledSnapshot.EMPTY;
            packagesCache.clear();
        }
        if (disabled || !RuntimeState.allowWifiBssid()) bssidCache.clear();
        if (disabled || !RuntimeState.allowWifiSsid()) ssidCache.clear();
        if (disabled || !RuntimeState.allowSensors()) sensorsCache.clear();
    }

    /**
     * True only when the provider is enabled and both the request epoch and the security epoch
     * equal the values captured by the caller.
     */
    public boolean isStillCurrent(long requestEpoch, long generation, IoniaManager ionia) {
        return !disabled
                && requestEpoch == this.requestEpoch.get()
                && generation == ionia.securityEpoch();
    }

    public void refreshInstalledPackages() {
        if (disabled || !RuntimeState.allowInstalledPackages()) return;
        final IoniaManager ionia = IoniaManager.INSTANCE;
        InstalledSnapshot current = installedSnapshot;
        long peek = ionia.securityEpoch();
        // An epoch of zero or a snapshot from another epoch is stale. The compare-and-set swaps it
        // for EMPTY only if no other thread has replaced it since it was read.
        if (peek == 0L || peek != current.generation) {
            SNAPSHOT_UPDATER.compareAndSet(this, current, InstalledSnapshot.EMPTY);
        }
        final long generation = ionia.securityEpoch();
        // The epoch is read again after the clear. Zero means no valid epoch, and the refreshing
        // flag keeps a second fetch from starting.
        if (generation == 0L || !refreshing.compareAndSet(false, true)) return;
        // A zero token means the cache does not want a new load now, so the flag is released and
        // nothing is fetched.
        final long cacheToken = packagesCache.get(RuntimeState.currentGeneration());
        if (cacheToken == 0L) {
            refreshing.set(false);
            return;
        }
        final long requestEpoch = this.requestEpoch.get();
        try {
            // The callback checks the same conditions as isStillCurrent plus the
            // installed-packages switch. A result from an older permission state or security epoch
            // is dropped.
            ionia.fetchInstalledPackages(new PermissionedBundleTask(this, requestEpoch, generation, ionia), response -> {
                try {
                    if (disabled
                            || requestEpoch != this.requestEpoch.get()
                            || !RuntimeState.allowInstalledPackages()
                            || generation != ionia.securityEpoch()) return;
                    // generation and packages must be one snapshot, written atomically in a single volatile.
                    installedSnapshot = new InstalledSnapshot(generation, parseInstalledPackages(response));
                } finally {
                    // The token is completed with true even when the result was dropped, so the
                    // cache is not left waiting. The flag is freed for the next refresh.
                    packagesCache.put(cacheToken, true);
                    refreshing.set(false);
                }
            });
        } catch (Throwable t) {
            // If fetchInstalledPackages throws, the token is completed with false and the flag is
            // released.
            packagesCache.put(cacheToken, false);
            refreshing.set(false);
        }
    }

    public void cancelPendingLocation() {
        LocationRequest req = pendingRequest;
        // Only a request whose epoch has fallen behind locationEpoch is cancelled; a current
        // request keeps running.
        if (req != null && req.generation != locationEpoch.get()) req.cancel();
    }

    public void resetLocation() {
        // Bumping the epoch makes any pending request inactive and the cached sample unusable at
        // once, even before the posted task runs.
        locationEpoch.incrementAndGet();
        lastLocation = null;
        locationCache.clear();
        mainHandler.post(new PlatformTask(this, 1));
    }

    public void requestLocation(long requestLocationEpoch) {
        // A request posted under an older epoch is ignored, so a reset between posting and running
        // wins.
        if (requestLocationEpoch != locationEpoch.get()) return;
        if (!isLocationAllowed()) {
            resetLocation();
            return;
        }
        // Only one request runs at a time. A second call returns while one is pending.
        if (pendingRequest != null) return;
        // The cache token is stored as the request's maxAgeMs, and LocationRequest.cancel hands it
        // back with put(maxAgeMs, true).
        long maxAgeMs = locationCache.get(RuntimeState.currentGeneration());
        if (maxAgeMs == 0L) return;
        // The required level is 2 with fine permission, 1 with only coarse, and 0 otherwise. For
        // example, coarse alone gives 1.
        LocationRequest req = new LocationRequest(this, maxAgeMs, locationEpoch.get(),
                context == null ? 0
                        : PermissionUtils.isGranted(context, "android.permission.ACCESS_FINE_LOCATION") ? 2
                        : PermissionUtils.isGranted(context, "android.permission.ACCESS_COARSE_LOCATION") ? 1 : 0);
        // This is set before the checks below, because LocationRequest.isActive requires
        // owner.pendingRequest to be this request.
        pendingRequest = req;
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager == null) {
                req.cancel();
                return;
            }
            // Only the network provider is used. If it is off, or the request already went
            // inactive, the request is cancelled, which releases the cache token.
            if (!req.isActive() || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                req.cancel();
                return;
            }
            try {
                // The last known fix is offered first. Errors from it are ignored and the code
                // goes on to live updates.
                Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                req.acceptLocation(last);
            } catch (Throwable ignored) {
            }
            // Permission, epoch or switch changes during the steps above make the request
            // inactive, and it is cancelled before registering.
            if (!req.isActive()) {
                req.cancel();
                return;
            }
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0f, req, Looper.getMainLooper());
            // The 15-second timeout is scheduled only if the request is still pending after
            // registration.
            if (pendingRequest == req) {
                mainHandler.postDelayed(req.timeoutTask, 15_000L);
            }
        } catch (Throwable t) {
            // Any failure while talking to LocationManager cancels the request, which removes the
            // listener and completes the token.
            req.cancel();
        }
    }

    public boolean isLocationAllowed() {
        // Only coarse permission is checked here. The fine permission affects only the level
        // compared elsewhere.
        return !disabled
                && context != null
                && RuntimeState.allowLocation()
                && PermissionUtils.isGranted(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    public boolean isSensorsAllowed() {
        return !disabled && RuntimeState.allowSensors();
    }

    /**
     * Prepares the data an ADN request asks for: refreshes the installed package snapshot and
     * schedules a location request. Returns false only when nothing can be collected.
     */
    public boolean prefetchFacts(JSONObject apiRequest) {
        // Returns false only for a null context, a null request or a disabled provider. Non-ADN
        // requests still return true without doing anything.
        if (context != null && apiRequest != null && !disabled) {
            if (isAdnRequest(apiRequest)) {
                if (apiRequest.optBoolean("installed_packages", false) && RuntimeState.allowInstalledPackages()) {
                    refreshInstalledPackages();
                } else if (!RuntimeState.allowInstalledPackages()) {
                    installedSnapshot = InstalledSnapshot.EMPTY;
                    packagesCache.clear();
                }
                // Without location access, the location state is reset and the method still
                // returns true.
                if (!isLocationAllowed()) {
                    resetLocation();
                    return true;
                }
                if (apiRequest.optBoolean("location", false)) {
                    // The current location epoch goes with the posted task. requestLocation
                    // ignores an epoch that is no longer current.
                    long epoch = locationEpoch.get();
                    mainHandler.post(new DispatchTask7(this, epoch, 8));
                }
            }
            return true;
        }
        return false;
    }

    /** Builds the facts JSON for a request; each part is included only when it is requested and allowed. */
    public JSONObject collectFacts(JSONObject apiRequest) throws JSONException {
        JSONObject out = new JSONObject();
        // A null request or a disabled provider yields an empty object.
        if (apiRequest == null || disabled) return out;
        // Non-ADN requests get only the runtime info under this key and return right after it.
        if (apiRequest.optBoolean("adn_request_facts", false)) {
            out.put("adn_request_facts",
                    isAdnRequest(apiRequest)
                            ? DeviceInfoUtils.collectFullDeviceInfo(customController, context)
                            : DeviceInfoUtils.collectRuntimeInfo(customController, context));
        }
        if (!isAdnRequest(apiRequest)) return out;
        if (apiRequest.optBoolean("installed_packages", false)) {
            if (RuntimeState.allowInstalledPackages()) {
                // The volatile field is read once, so the generation and the list checked below
                // come from the same snapshot.
                InstalledSnapshot snapshot = installedSnapshot;
                final long currentGeneration = IoniaManager.INSTANCE.securityEpoch();
                // Packages are sent only when the snapshot's generation equals a nonzero current
                // epoch. Otherwise the key is still written, with an empty array.
                final List<String> alignedPackages =
                        currentGeneration == 0L || currentGeneration != snapshot.generation
                                ? Collections.<String>emptyList() : snapshot.packages;
                // A stale snapshot is cleared only if the field still holds the instance read
                // above.
                if ((currentGeneration == 0L || currentGeneration != snapshot.generation)
                        && installedSnapshot == snapshot) {
                    installedSnapshot = InstalledSnapshot.EMPTY;
                }
                out.put("installed_packages", new JSONArray(alignedPackages));
            }
        }
        if (!isLocationAllowed()) {
            resetLocation();
        } else if (apiRequest.optBoolean("location", false)) {
            LocationSample cached = lastLocation;
            boolean usable = false;
            // A cached fix is usable only if it has the current epoch, an age from 0 to 300000 ms,
            // and a level no higher than the current grant. For example, a fix stored at level 2
            // after fine permission is revoked, leaving only coarse (level 1), gives 2 > 1, so it
            // is not sent.
            if (cached != null && cached.generation == locationEpoch.get()) {
                long ageMs = SystemClock.elapsedRealtime() - cached.timestampMs;
                usable = ageMs >= 0
                        && ageMs <= 300_000L
                        && cached.level <= (context == null ? 0
                                : PermissionUtils.isGranted(context, "android.permission.ACCESS_FINE_LOCATION") ? 2
                                : PermissionUtils.isGranted(context, "android.permission.ACCESS_COARSE_LOCATION") ? 1 : 0)
                        && isLocationAllowed();
            }
            if (usable) {
                out.put("geo", new JSONObject()
                        .put("lat", cached.latitude).put("lng", cached.longitude)
                        .put("accuracy", cached.accuracy));
            } else if (lastLocation == cached) {
                lastLocation = null;
            }
        }
        // Each Wi-Fi field needs both its request flag and its runtime switch. The switches are
        // checked again before reading, before caching and before output, since they can change
        // meanwhile.
        final boolean wantWifiBssid = apiRequest.optBoolean("wifi_bssid", false)
                && RuntimeState.allowWifiBssid();
        final boolean wantWifiSsid = apiRequest.optBoolean("wifi_ssid", false)
                && RuntimeState.allowWifiSsid();
        if (context != null && !disabled && (wantWifiBssid || wantWifiSsid)) {
            // Reading Wi-Fi needs both the Wi-Fi-state and the fine-location permission. Without
            // them, both Wi-Fi caches are cleared.
            if (PermissionUtils.isGranted(context, "android.permission.ACCESS_WIFI_STATE")
                    && PermissionUtils.isGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
                // A zero token for a kind means that kind is not read.
                long bssidToken = wantWifiBssid ? bssidCache.get(RuntimeState.currentGeneration()) : 0L;
                long ssidToken = wantWifiSsid ? ssidCache.get(RuntimeState.currentGeneration()) : 0L;
                // A failure keeps whatever was read before it; the value not yet read stays null.
                String bssidVal = null;
                String ssidVal = null;
                try {
                    // WifiManager is looked up only when at least one kind has a nonzero token.
                    WifiManager wifiManager = bssidToken != 0L || ssidToken != 0L
                            ? (WifiManager) context.getSystemService(Context.WIFI_SERVICE) : null;
                    WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
                    if (info != null && bssidToken != 0L && RuntimeState.allowWifiBssid()) {
                        String b = info.getBSSID();
                        // Null, empty and the fixed placeholder BSSID string are all dropped, so
                        // the value stays null.
                        if (b != null && !b.isEmpty() && !"02:00:00:00:00:00".equals(b)) bssidVal = b;
                    }
                    if (info != null && ssidToken != 0L && RuntimeState.allowWifiSsid()) {
                        String s = info.getSSID();
                        if (s != null && !s.isEmpty() && !"<unknown ssid>".equals(s)) {
                            // One pair of surrounding quotes is stripped. For example, "\"Home\""
                            // becomes "Home", while a lone "\"" (length 1) is kept as is.
                            if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
                                s = s.substring(1, s.length() - 1);
                            }
                            ssidVal = s;
                        }
                    }
                } catch (Throwable t) {
                }
                // The read results are stored even when null. A switch turned off during the read
                // stores null instead.
                bssidCache.put(bssidToken, RuntimeState.allowWifiBssid() ? bssidVal : null);
                ssidCache.put(ssidToken, RuntimeState.allowWifiSsid() ? ssidVal : null);
                try {
                    if (wantWifiBssid && RuntimeState.allowWifiBssid()) {
                        Object bssid;
                        // The cached value is read under the dispatcher's lock. A null value makes
                        // org.json's put remove the key, so no wifi_bssid is sent.
                        synchronized (bssidCache) {
                            bssid = bssidCache.value;
                        }
                        out.put("wifi_bssid", bssid);
                    }
                    if (wantWifiSsid && RuntimeState.allowWifiSsid()) {
                        out.put("wifi_ssid", ssidCache.currentValue());
                    }
                } catch (JSONException ignored) {
                }
            } else {
                bssidCache.clear();
                ssidCache.clear();
            }
        }
        if (apiRequest.optBoolean("sensors", false) && RuntimeState.allowSensors()) {
            // The current runtime generation is the token for getOrLoad, so the sensor list is
            // loaded through the dispatcher rather than rebuilt here.
            long token = RuntimeState.currentGeneration();
            JSONArray arr = (JSONArray) sensorsCache.getOrLoad(new PlatformDataSource(this), token,
                    new PlatformDataSource(this));
            // The switch is checked again after loading, and an empty list adds no key.
            if (RuntimeState.allowSensors() && arr != null && arr.length() > 0) {
                out.put("sensors", arr);
            }
        }
        return out;
    }

    /**
     * True when the request asks for ADN request facts. Without an explicit ad_request flag, a
     * schema 1 request with location true and a boolean installed_packages flag counts as one.
     */
    public static boolean isAdnRequest(JSONObject apiRequest) {
        // Example:
        // {"adn_request_facts":true,"schema_version":1,"location":true,"installed_packages":false}
        // counts as ADN. Adding "ad_request":false makes it not count, because an explicit
        // ad_request decides alone.
        if (!apiRequest.optBoolean("adn_request_facts", false)) return false;
        if (apiRequest.has("ad_request")) {
            return apiRequest.optBoolean("ad_request", false);
        }
        // schema_version must be stored as the Integer 1, so a string "1" or a long value does not
        // match.
        return Integer.valueOf(1).equals(apiRequest.opt("schema_version"))
                && Boolean.TRUE.equals(apiRequest.opt("location"))
                && apiRequest.opt("installed_packages") instanceof Boolean;
    }

    /** Parses the installed-app list: skips hidden and invalid package names, dedupes, sorts and caps at 512. */
    public static List<String> parseInstalledPackages(AppListResponse snapshot) {
        // Any status other than 1, or a null response, gives an empty list.
        if (snapshot == null || snapshot.status != 1) return Collections.emptyList();
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        for (AppInfo app : (List<AppInfo>) snapshot.apps) {
            if (app.hidden) continue;
            // Blank names and names longer than 256 characters are skipped.
            if (app.packageName == null || app.packageName.trim().isEmpty() || app.packageName.length() > 256) continue;
            // The LinkedHashSet removes duplicate names. Order is set by the sort that follows.
            merged.add(app.packageName);
        }
        ArrayList<String> sorted = new ArrayList<>(merged);
        Collections.sort(sorted);
        // The cap is applied after sorting, so the 512 names that sort first are kept.
        if (sorted.size() > 512) sorted = new ArrayList<>(sorted.subList(0, 512));
        // The returned list is read-only, so a snapshot that shares it cannot be changed by its
        // readers.
        return Collections.unmodifiableList(sorted);
    }

    public JSONArray collectSensors() {
        JSONArray out = new JSONArray();
        // Returns an empty array when there is no context, the provider is disabled or the sensors
        // switch is off.
        if (context == null || disabled || !RuntimeState.allowSensors()) return out;
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sm == null) return out;
            List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
            if (sensors == null) return out;
            for (Sensor s : sensors) {
                if (s == null) continue;
                // At most 32 entries are built. The loop also stops if the sensors switch is
                // turned off partway through.
                if (out.length() >= 32 || !RuntimeState.allowSensors()) break;
                JSONObject entry = new JSONObject();
                String name = s.getName();
                // Name and vendor are cut to 128 characters, and null becomes an empty string.
                entry.put("name", name == null ? "" : name.substring(0, Math.min(128, name.length())));
                String vendor = s.getVendor();
                entry.put("vendor", vendor == null ? "" : vendor.substring(0, Math.min(128, vendor.length())));
                entry.put("type", s.getType());
                entry.put("version", s.getVersion());
                entry.put("max_range", s.getMaximumRange());
                entry.put("resolution", s.getResolution());
                entry.put("power", s.getPower());
                entry.put("min_delay", s.getMinDelay());
                out.put(entry);
            }
        } catch (Throwable ignored) {
        }
        return out;
    }
}
