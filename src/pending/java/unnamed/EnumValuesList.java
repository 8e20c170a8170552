/*
 * Read-only List view over an enum entries array that finds elements by ordinal instead of
 * scanning. contains, indexOf and lastIndexOf check that the slot at the candidate's ordinal holds
 * that very constant. A constant of another enum type, or an array not in ordinal order, therefore
 * gives a miss. get checks bounds against the array length.
 */
package unnamed;

import java.io.Serializable;

public final class EnumValuesList extends ListBase implements EnumValueCollection, Serializable {
    public final Enum[] entries;

    @Override
    public final int getSize() {
        return this.entries.length;
    }

    public EnumValuesList(Enum[] entries) {
        super(0);
        NullChecks.checkParameterNotNull(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum entry = (Enum) obj;
        Enum[] entries = this.entries;
        // Identity check at the ordinal slot: with entries [A, B, C], B has ordinal 1 and
        // getOrNull(1) is B, so the result is true; a foreign constant with ordinal 5 gets null
        // and false.
        if (((Enum) ArrayHelpers.getOrNull(entry.ordinal(), entries)) == entry) {
            return true;
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) obj;
        int ordinal = entry.ordinal();
        if (((Enum) ArrayHelpers.getOrNull(ordinal, this.entries)) != entry) {
            return -1;
        }
        return ordinal;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) obj;
        int ordinal = entry.ordinal();
        if (((Enum) ArrayHelpers.getOrNull(ordinal, this.entries)) != entry) {
            return -1;
        }
        // Only the ordinal slot is examined, so the result is always the same as indexOf's.
        return ordinal;
    }

    @Override
    public final Object get(int index) {
        Enum[] entries = this.entries;
        int length = entries.length;
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(MessageBuilder.joinInts(index, length, "index: ", ", size: "));
        }
        return entries[index];
    }
}
