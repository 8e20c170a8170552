package unnamed;

import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

/**
 * The outcome of a runtime start request (/runtime/v2/start): StartSuccess carries the server's
 * start data, ErrorFailure the HTTP status and error code of a failed request, and no data.
 */
public abstract class StartResult {

    public RuntimeStartV2Response getData() {
        return null;
    }
}
