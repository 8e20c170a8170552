// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the shared holder of the mediation manager's
// wrapper (b) and of the manager object it wraps (d).
package unnamed;

public final class zb2 {
    public static volatile zb2 c;
    public static Object d;
    public Object b;

    public zb2(int kind) {
    }
}
