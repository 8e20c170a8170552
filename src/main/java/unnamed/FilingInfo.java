/*
 * Immutable pair of two strings whose equality, hash and text form all use both fields, so equal
 * instances always hash alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class FilingInfo {

    public final String icpNumber;
    public final String icpEntityName;

    public FilingInfo(String icpNumber, String icpEntityName) {
        this.icpNumber = icpNumber;
        this.icpEntityName = icpEntityName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FilingInfo)) {
            return false;
        }

        FilingInfo other = (FilingInfo) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise uses equals, so null fields
        // compare without throwing.
        if (!Intrinsics.areEqual(icpNumber, other.icpNumber)) {
            return false;
        }
        if (!Intrinsics.areEqual(icpEntityName, other.icpEntityName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null field adds 0, so two null fields give 31 * (31 * 0 + 0) + 0 = 0.
        hash = 31 * hash + (icpNumber == null ? 0 : icpNumber.hashCode());
        hash = 31 * hash + (icpEntityName == null ? 0 : icpEntityName.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return MiscUtils.concatFive("FilingInfo(icpNumber=",
            icpNumber, ", icpEntityName=", icpEntityName, ")");
    }

}
