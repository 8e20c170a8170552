/*
 * Marker interface that adds nothing to ClickTarget.
 */
package unnamed;

public interface CompositeListener extends ClickTarget {}
