/*
 * Parse failure that keeps an immutable copy of the given sniff failures and appends them to its
 * message whenever any exist.
 */
package unnamed;

import java.util.AbstractCollection;

public final class SniffFailureException extends ParseFailure {
    public final ImmutableList2 sniffFailures;

    public SniffFailureException(String str, DefaultValues2 defaultValues2) {
        super(str, null, false, 1);
        ImmutableList2 copied = ImmutableList2.copyOf(defaultValues2);
        this.sniffFailures = copied;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        AbstractCollection failures = this.sniffFailures;
        // With no failures the base message is returned unchanged, without the extra section.
        if (failures.isEmpty()) {
            return msg;
        }
        return msg + "\nsniff failures: " + failures;
    }
}
