package unnamed;

public final class StatEvent {
    public final String category;
    public final String label;
    public final String value;

    public StatEvent(String category, String label, String value) {
        // Only category is checked, so label and value may be null.
        rm1.q(category, "category");
        this.category = category;
        this.label = label;
        this.value = value;
    }
}
