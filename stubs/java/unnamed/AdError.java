// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: a load or render error.
package unnamed;

public final class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
