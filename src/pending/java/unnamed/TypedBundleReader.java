package unnamed;

import android.os.Parcel;

import com.tapsdk.tapad.group.ads.M;
import com.tapsdk.tapad.group.ads.Q;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * One reader per key: the same key serves bundle, file and parcel reads, and the variant only
 * affects which bundle accessor is used.
 */
public final class TypedBundleReader implements M, com.tapsdk.tapad.internal.runtime.bundle.g, com.tapsdk.tapad.internal.runtime.w0 {
    public final int variant;
    public final String key;

    public TypedBundleReader(String key, int variant) {
        this.variant = variant;
        this.key = key;
    }

    @Override
    public Object a(com.tapsdk.tapad.internal.runtime.bundle.h bundle) {
        // Variants 1 to 10 each select their own accessor; any other value, including 0, falls
        // back to f.c.
        switch (this.variant) {
            case 1:
                return com.tapsdk.tapad.internal.runtime.bundle.f.d(this.key, bundle);
            case 2:
                return com.tapsdk.tapad.internal.runtime.bundle.f.h(this.key, bundle);
            case 3:
                return com.tapsdk.tapad.internal.runtime.bundle.f.l(this.key, bundle);
            case 4:
                return com.tapsdk.tapad.internal.runtime.bundle.f.g(this.key, bundle);
            case 5:
                return com.tapsdk.tapad.internal.runtime.bundle.f.j(this.key, bundle);
            case 6:
                return com.tapsdk.tapad.internal.runtime.bundle.f.f(this.key, bundle);
            case 7:
                return com.tapsdk.tapad.internal.runtime.bundle.f.e(this.key, bundle);
            case 8:
                return com.tapsdk.tapad.internal.runtime.bundle.f.k(this.key, bundle);
            case 9:
                return com.tapsdk.tapad.internal.runtime.bundle.f.b(this.key, bundle);
            case 10:
                return com.tapsdk.tapad.internal.runtime.bundle.f.i(this.key, bundle);
            default:
                return com.tapsdk.tapad.internal.runtime.bundle.f.c(this.key, bundle);
        }
    }

    @Override
    public Object a(File file) throws IOException, JSONException {
        // Read failures reach the caller as IOException or JSONException; nothing is caught here.
        return com.tapsdk.tapad.internal.runtime.x0.a(this.key, file);
    }

    @Override
    public void a(Parcel parcel) {
        Q.a(this.key, parcel);
    }
}
