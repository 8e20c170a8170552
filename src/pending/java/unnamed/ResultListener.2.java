package unnamed;

/**
 * Callback that takes an integer result code and an untyped payload.
 */
public interface ResultListener {
   void onResult(int code, Object data);
}
