// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the holder of an app id that an earlier, direct
// integration of the SDK stored. The stand-in's TTAdSdk holds none.
package unnamed;

public final class AppIdHolder {
    public String appId;
}
