package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.GmsImpl;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves many callback interfaces. Where methods switch on kind, kind picks the branch.
 * Methods without a switch ignore it.
 */
public final class MultiSourceAdapter
        implements
        com.tapsdk.tapad.internal.observability.c,
        com.tapsdk.tapad.internal.oaid.sources.b,
        com.tapsdk.tapad.internal.runtime.install.b,
        com.tapsdk.tapad.internal.utils.b,
        com.tapsdk.tapad.oaid.OaidExtractor,
        com.tapsdk.tapad.internal.runtime.q0,
        com.tapsdk.tapad.internal.runtime.a1,
        com.tapsdk.tapad.internal.runtime.b1,
        com.tapsdk.tapad.internal.runtime.bundle.e,
        com.tapsdk.tapad.internal.runtime.w,
        com.tapsdk.tapad.internal.runtime.v,
        com.tapsdk.tapad.internal.runtime.u,
        com.tapsdk.tapad.internal.telemetry.f,
        com.tapsdk.tapad.internal.telemetry.g,
        com.tapsdk.tapad.group.h0,
        com.tapsdk.tapad.group.i0,
        com.tapsdk.tapad.internal.telephony.a,
        AdapterConsumer,
        com.tapsdk.tapad.internal.runtime.p0,
        com.tapsdk.tapad.internal.runtime.w0 {

    public final int kind;

    public MultiSourceAdapter(int i) {
        this.kind = i;
    }

    @Override
    public long a_5() {
        // Kind 3 uses utils.c.h() and kind 9 uses wall-clock time. Every other kind gets
        // elapsedRealtime, which counts from boot and includes deep sleep. Values from different
        // kinds are therefore not comparable.
        switch (this.kind) {
            case 3:
                return com.tapsdk.tapad.internal.utils.c.h();
            case 9:
                return System.currentTimeMillis();
            default:
                return SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void accept(Object obj) {
        // obj must be a Runnable, or the cast throws ClassCastException.
        com.tapsdk.tapad.internal.utils.f.a((Runnable) obj);
    }

    @Override
    public Activity a_6() {
        return com.tapsdk.tapad.internal.runtime.install.c.a();
    }

    @Override
    public IOAID a_7(Context context) {
        // Builds a new GmsImpl on each call; nothing is cached here.
        return new GmsImpl(context);
    }

    @Override
    public Object a(File file) throws IOException, JSONException {
        // Kinds 24 and 25 pick their own readers. Any other kind falls back to x0.c.
        switch (this.kind) {
            case 24:
                return com.tapsdk.tapad.internal.runtime.x0.b(file);
            case 25:
                return com.tapsdk.tapad.internal.runtime.x0.a(file);
            default:
                return com.tapsdk.tapad.internal.runtime.x0.c(file);
        }
    }

    @Override
    public String extract(IBinder iBinder) throws RemoteException {
        // Only kinds 4, 8, 15 and 21 are mapped. Every other kind silently uses s.a.
        switch (this.kind) {
            case 4:
                return com.tapsdk.tapad.oaid.impl.d.a(iBinder);
            case 8:
                return com.tapsdk.tapad.oaid.impl.f.a(iBinder);
            case 15:
                return com.tapsdk.tapad.oaid.impl.h.a(iBinder);
            case 21:
                return com.tapsdk.tapad.oaid.impl.r.a(iBinder);
            default:
                return com.tapsdk.tapad.oaid.impl.s.a(iBinder);
        }
    }

    @Override
    public Map a(Map map) {
        return com.tapsdk.tapad.internal.observability.f.a(map);
    }

    @Override
    public JSONArray a(String str, JSONArray jSONArray, boolean flag) {
        return com.tapsdk.tapad.internal.runtime.m0.a(str, jSONArray, flag);
    }

    @Override
    public void a(int i, Map map) {
        // Only kind 11 goes to observability. All other kinds go to runtime.h0.
        switch (this.kind) {
            case 11:
                com.tapsdk.tapad.internal.observability.f.c(i, map);
                return;
            default:
                com.tapsdk.tapad.internal.runtime.h0.a(i, map);
                return;
        }
    }

    @Override
    public void a(Context context, List list, Set set) {
        com.tapsdk.tapad.internal.runtime.d1.a(context, list, set);
    }

    @Override
    public void a(Exception exc) {
        com.tapsdk.tapad.internal.utils.m.a(exc);
    }

    @Override
    public void a(String str, Map map) {
        com.tapsdk.tapad.internal.observability.f.b(str, map);
    }

    @Override
    public void a(String str, boolean flag) {
        com.tapsdk.tapad.internal.runtime.m0.a(str, flag);
    }

    @Override
    public void a(Throwable throwable) {
        com.tapsdk.tapad.internal.observability.b.a(throwable);
    }

    @Override
    public boolean a() {
        // Kind 5 reads g.c() and every other kind reads g.e().
        switch (this.kind) {
            case 5:
                return com.tapsdk.tapad.internal.runtime.g.c();
            default:
                return com.tapsdk.tapad.internal.runtime.g.e();
        }
    }

    @Override
    public boolean a(Context context) {
        return com.tapsdk.tapad.internal.runtime.d1.b(context);
    }

    @Override
    public boolean a(JSONObject jSONObject) {
        return com.tapsdk.tapad.internal.observability.f.a(jSONObject);
    }
}
