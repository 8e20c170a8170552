/*
 * A Function1 callback that puts the response's download size into the JSONObject it receives
 * under package_size and returns Unit. kind selects a branch, but every branch does the same work,
 * and checked exceptions from put escape unwrapped through sneakyThrow.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.bean.FullPackResponse;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PackageSizeAppender implements Function1 {
    public final int kind;
    public final FullPackResponse response;

    @Override
    public final Object invoke(Object o) {
        try {
            int kind = this.kind;
            // A non-JSONObject argument fails with ClassCastException, and a null one fails the
            // parameter check.
            JSONObject extra = (JSONObject) o;
            switch (kind) {
                case 0: {
                    Intrinsics.checkNotNullParameter(extra, "extra");
                    extra.put("package_size", this.response.getDownloadSize());
                    break;
                }
                case 1: {
                    Intrinsics.checkNotNullParameter(extra, "extra");
                    extra.put("package_size", this.response.getDownloadSize());
                    break;
                }
                default: {
                    Intrinsics.checkNotNullParameter(extra, "extra");
                    extra.put("package_size", this.response.getDownloadSize());
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw statement is never reached; it only gives
            // the catch block a terminating statement.
            throw sneakyThrow(thrown);
        }
    }

    public PackageSizeAppender(FullPackResponse fullPackResponse, int kind) {
        this.kind = kind;
        this.response = fullPackResponse;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
