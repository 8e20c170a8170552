/*
 * Supplier whose type, fixed at construction, picks one of four values that get() produces on each
 * call; any other type throws IllegalStateException.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;

import java.util.Objects;

public final class ConfigSupplier implements Supplier2 {
    public final int type;

    public ConfigSupplier(int i) {
        this.type = i;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                // True only above API level 37 and only when the system property reads exactly
                // "false"; a missing property compares unequal.
                return Build.VERSION.SDK_INT > 37 && Objects.equals(Constants.getSystemProperty("persist.audio.compressed_offload_implicit_aac"), "false");
            case 1:
                byte[] bArr = new byte[12];
                SecureRandomHolder.random.nextBytes(bArr);
                // Twelve random bytes encode to exactly 16 Base64 characters with no padding. Flag
                // 10 is URL_SAFE plus NO_WRAP, giving a single line that uses - and _ in place of
                // + and /.
                return Base64.encodeToString(bArr, 10);
            case 2:
                return new PlaybackBufferConfig(new ByteAllocator(), 50000, 1000, 50000, 50000, 1000, 1000, 2000, 1000, -1, true, 0, CacheKeyMap.EMPTY);
            case 3:
                String systemProperty = Constants.getSystemProperty("ro.vendor.api_level");
                // A missing property becomes an empty string before the nonEmpty call.
                if (systemProperty == null) {
                    systemProperty = "";
                }
                return Checks.nonEmpty(systemProperty);
            default:
                throw new IllegalStateException();
        }
    }
}
