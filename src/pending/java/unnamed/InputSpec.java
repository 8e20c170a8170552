/*
 * Immutable value that pairs a primary and a postview ResultListener with an input format code and
 * an output format code. It compares, hashes and prints all four fields.
 */
package unnamed;

// Value type: (ResultListener edge, ResultListener postviewEdge, int inputFormat, int outputFormat)
public final class InputSpec {

    @org.jetbrains.annotations.NotNull
    public final ResultListener edge;

    public final ResultListener postviewEdge;

    public final int inputFormat;
    public final int outputFormat;

    public InputSpec(@org.jetbrains.annotations.NotNull ResultListener edge, ResultListener postviewEdge, int inputFormat, int outputFormat) {
        this.edge = edge;
        this.postviewEdge = postviewEdge;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    @java.lang.Override
    public final boolean equals(java.lang.Object other) {
        if (other == this) return true;
        if (!(other instanceof InputSpec)) return false;
        InputSpec that = (InputSpec) other;
        // Listeners are compared with equals and formats by value. This must stay consistent with
        // hashCode, which mixes the same four fields.
        return this.edge.equals(that.edge)
                && this.postviewEdge.equals(that.postviewEdge)
                && this.inputFormat == that.inputFormat
                && this.outputFormat == that.outputFormat;
    }

    @java.lang.Override
    public final int hashCode() {
        // The hash starts from edge's hash XOR 1000003, then multiplies by 1000003 and XORs in
        // each later field. Because field order matters, swapping edge and postviewEdge gives a
        // different hash.
        return (((edge.hashCode() ^ 1000003) * 1000003 ^ postviewEdge.hashCode()) * 1000003 ^ inputFormat) * 1000003 ^ outputFormat;
    }

    @java.lang.Override
    public final java.lang.String toString() {
        StringBuilder builder = new StringBuilder("In{edge=").append(edge).append(", postviewEdge=").append(postviewEdge)
                .append(", inputFormat=").append(inputFormat).append(", outputFormat=");
        // TextBuilderUtil.appendTail completes the text using outputFormat and the closing brace.
        return TextBuilderUtil.appendTail(outputFormat, "}", builder);
    }
}
