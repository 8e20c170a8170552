// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the built config (TTAdConfig): the builder's
// settings, the local extras (i) and the mediation privacy config (j).
package unnamed;

import java.util.Map;

public final class cp3 {
    public String a;
    public String b;
    public String c;
    public int d;
    public boolean e;
    public boolean f;
    public int[] g;
    public boolean h;
    public Map<String, Object> i;
    public ug1 j;
    public zp3 k;
}
