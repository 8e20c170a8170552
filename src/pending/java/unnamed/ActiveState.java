/*
 * Stateless Callback6 singleton, shared through INSTANCE, whose string form is "Active".
 */
package unnamed;

public final class ActiveState implements Callback6 {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public final String toString() {
        return "Active";
    }
}
