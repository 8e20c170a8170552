package unnamed;

/**
 * The scroll offset past which a detail page's art counts as scrolled away (lite.detailScrollFacts'
 * "chromeThreshold"); +infinity while the page sets none.
 */
public final class ChromeThreshold {
    public double value;
    public boolean enabled;
}
