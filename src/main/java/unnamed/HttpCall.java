/*
 * Contract for an HTTP call wrapper: expose its okhttp Request, run it, receive failures and
 * cancel it.
 */
package unnamed;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Request;

public interface HttpCall {
    public abstract Request getRequest();

    public abstract void execute();

    public abstract void onFailure(Call call, final IOException exception);

    public abstract void cancel();
}
