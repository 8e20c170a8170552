/*
 * Declares an abstract class extending MediaUtils that adds no members.
 */
package unnamed;

public abstract class CasEntryBase extends MediaUtils {}
