// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the mediation privacy config's base class
// (MediationPrivacyConfig), which media subclass.
package unnamed;

public abstract class vn implements ug1 {
}
