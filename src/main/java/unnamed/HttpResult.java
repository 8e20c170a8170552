package unnamed;

import java.io.IOException;

/**
 * One call of the app's HTTP layer (HttpCallFactory.resolve): execute runs it once and gives its answer,
 * cancel stops it.
 */
public interface HttpResult {
    AppHttpResponse execute() throws IOException;

    void cancel();
}
