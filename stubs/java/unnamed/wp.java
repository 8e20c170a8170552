// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the config builder's settings: app id, name, extra
// data, theme, notification and debug flags, direct-download networks, multi-process flag and the
// privacy controller.
package unnamed;

public final class wp {
    public String a;
    public String b;
    public String c;
    public int d;
    public boolean e;
    public boolean f;
    public int[] g;
    public boolean h;
    public zp3 i;
}
