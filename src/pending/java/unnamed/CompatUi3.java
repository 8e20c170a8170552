/*
 * Empty subclass whose behaviour comes entirely from SpliceCommand.
 */
package unnamed;

public final class CompatUi3 extends SpliceCommand {}
