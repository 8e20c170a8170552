// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the start callback (TTAdSdk.Callback).
package unnamed;

public interface sp3 {
    void fail(int code, String msg);

    void success();
}
