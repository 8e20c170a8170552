package unnamed;

/**
 * Single-method factory that receives a Cancelable token with each create call.
 */
public interface StreamFactory {
    public DataStream create(Cancelable token);
}
