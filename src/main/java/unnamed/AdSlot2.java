package unnamed;

/** An ad slot a show result is reported for (the rewarded video's loader). */
public interface AdSlot2 {
}
