package unnamed;

/**
 * Supplies two AdSource values, which are read separately through getFirst and getSecond.
 */
public interface TwoSlotProvider {
    AdSource getFirst();

    AdSource getSecond();
}
