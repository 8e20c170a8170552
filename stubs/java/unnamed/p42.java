// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the location the privacy controller may hand over
// (LocationProvider).
package unnamed;

public abstract class p42 {
    public abstract double getLatitude();

    public abstract double getLongitude();
}
