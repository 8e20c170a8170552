/*
 * Holds a fixed TextFormatter plus two volatile references, an ad session and a launch payload,
 * that threads can replace and read without a lock.
 */
package unnamed;

public final class ComponentHolder {
    public volatile AdSession2 adSession;
    public volatile LaunchPayload launchPayload;
    public final TextFormatter textFormatter;

    public ComponentHolder(TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
    }
}
