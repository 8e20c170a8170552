package unnamed;

/** The audience an ads snapshot names: NONE for a launch without a grant. */
public final class AdsAudiences {
    public static final String NONE = "none";

    private AdsAudiences() {
    }
}
