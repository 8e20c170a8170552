package unnamed;

/**
 * The base ReferenceSupport extends. The first commit's ShapeParser is a final parser with a private
 * constructor, so this base has its own name; it adds no members.
 */
public abstract class ReferenceSupportBase {
}
