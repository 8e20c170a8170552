/*
 * Holds two strings whose equality, hashing and text form depend on kind. Only kind 2 compares and
 * prints them by value; every other kind falls back to Object identity.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final
class SessionPair
{
	public String first;
	public String second;
	public final int kind;
	@Override
	public boolean equals(Object other) {
		switch (kind) {
			case 2:
				return (other instanceof SessionPair)
					&& (((SessionPair) other).first == this.first || (((SessionPair) other).first != null && ((SessionPair) other).first.equals(this.first)))
					&& (((SessionPair) other).second == this.second || (((SessionPair) other).second != null && ((SessionPair) other).second.equals(this.second)));
			default:
				return super.equals(other);
		}
	}
@Override
public int hashCode() {
	switch (kind) {
		case 2:
			int hash1 = (first == null) ? 0 : first.hashCode();
			int hash2 = (second == null) ? 0 : second.hashCode();
			// XOR makes swapped pairs hash alike, e.g. (a,b) and (b,a), though equals still tells
			// them apart.
			return hash1 ^ hash2;
		default:
			return super.hashCode();
	}
}

@Override
public String toString() {
	switch (kind) {
		case 2:
			return "Pair{" + first + " " + second + "}";
		default:
			return super.toString();
	}
}

	public SessionPair(String sessionId, String birthSession) {
		// This constructor fixes kind at 1, so such pairs compare by identity. Only the second
		// value must be non-null.
		this.kind = 1;
		Intrinsics.checkNotNullParameter(birthSession, "birthSession");
		this.first = sessionId;
		this.second = birthSession;
	}
	public SessionPair(String first, String second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}
	/**
	 * Leaves both strings null with kind 2, so any two such pairs are equal and hash to 0.
	 */
	public SessionPair(){
		this.kind = 2;
	}
}
