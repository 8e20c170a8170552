package unnamed;

import okhttp3.Call;

/**
 * Single-method factory that receives a Call token with each create call.
 */
public interface StreamFactory {
    public DataStream create(Call token);
}
