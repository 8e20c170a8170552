/*
 * Serves several unrelated bridge jobs from one class, picking the job by what object sits in
 * delegate. Each method casts delegate to the type it needs, so a method only works on an instance
 * built with the matching delegate; otherwise the cast throws. The authorization getters forward
 * to AuthorizeUtil, while the sign secret comes from invoking the delegate. Package sizes persist
 * as string entries in one SharedPreferences file that the load and save methods share by name.
 * The Gson-backed parsers return null on empty input.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taptap.game.launcher.database.StringMapType;
import com.taptap.game.launcher.database.GameInfo;
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil;
import com.taptap.instantgame.container.task.InstantGameMainService;
import com.taptap.instantgame.net.handler.IObtainAuthorization;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.ResultKt;

public final class BridgeAdapter implements IObtainAuthorization {
    public static volatile BridgeAdapter instance;
    public static volatile Object lock;
    public final int role;
    /**
     * Holds an InstantGameMainService, StartupTaskRunner2, List, Gson or MiniAppStorageManager,
     * depending on how the instance was built.
     */
    public Object delegate;

    public BridgeAdapter(Object delegate, int role) {
        this.role = role;
        this.delegate = delegate;
    }

    public void stopProcess(String processName) {
        InstantGameMainService service = (InstantGameMainService) this.delegate;
        // No listener registered under processName means the call does nothing.
        IStatusListener listener = (IStatusListener) service.pendingRequests.get(processName);
        if (listener != null) {
            try {
                listener.onStatus(processName, true);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    @Override
    public String getAuthKeyId() {
        return AuthorizeUtil.INSTANCE.getAuthKeyId();
    }

    @Override
    public String getAuthMacKey() {
        return AuthorizeUtil.INSTANCE.getAuthMacKey();
    }

    @Override
    public String getAuthXUA() {
        return AuthorizeUtil.INSTANCE.getAuthXUA();
    }

    @Override
    public String getInstantGameVersion() {
        // A fixed literal, not read from any build setting.
        return "2.19.0";
    }

    @Override
    public String getSignSecretKey() {
        return (String) ((StartupTaskRunner2) this.delegate).invoke();
    }

    public List getList() {
        return (List) this.delegate;
    }

    public HashMap parseStringMap(String value) {
        // Empty input returns null without calling Gson; a null value would throw on length().
        if (value.length() == 0) {
            return null;
        }
        // StringMapType supplies a Type carrying the generic arguments, which HashMap.class alone
        // cannot.
        Type type = new StringMapType().getType();
        return (HashMap) ((Gson) this.delegate).fromJson(value, type);
    }

    public HashMap loadPackageSizes() {
        HashMap hashMap = new HashMap();
        // Mode 0 is MODE_PRIVATE; non-string values in the file are skipped.
        Map<String, ?> all = ((MiniAppStorageManager) this.delegate).context.getSharedPreferences("lite.storage.pkgsize.v1", 0).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                hashMap.put(key, value);
            }
        }
        return hashMap;
    }

    public void savePackageSizes(Map map, HashSet removedKeys) {
        SharedPreferences.Editor edit = ((MiniAppStorageManager) this.delegate).context.getSharedPreferences("lite.storage.pkgsize.v1", 0).edit();
        // If a key appears in both removedKeys and map, the editor keeps the put, so the map's
        // value wins.
        for (String key : (HashSet<String>) removedKeys) {
            edit.remove(key);
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            edit.putString((String) entry.getKey(), (String) entry.getValue());
        }
        // apply updates memory at once and writes to disk in the background.
        edit.apply();
    }

    public BridgeAdapter(int role) {
        this.role = role;
        // Role 11 holds the Gson used by the parse methods. Every other role leaves delegate null.
        switch (role) {
            case 11:
                this.delegate = new Gson();
                return;
            default:
                return;
        }
    }

    public GameInfo parseGameInfo(String gameInfoString) {
        if (gameInfoString.length() == 0) {
            return null;
        }
        return (GameInfo) ((Gson) this.delegate).fromJson(gameInfoString, GameInfo.class);
    }

    public BridgeAdapter(ArrayList list) {
        this.role = 22;
        // The copy means later changes to the caller's list never show through getList.
        this.delegate = Collections.unmodifiableList(new ArrayList(list));
    }
}
