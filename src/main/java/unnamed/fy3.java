package unnamed;

/** A rule of a RuleSet (its rules and its fallback); RuleSet keeps it and calls nothing on it. */
public interface fy3 {
}
