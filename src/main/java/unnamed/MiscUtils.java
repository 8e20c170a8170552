/*
 * Static helpers used across the program: turning small integer codes into names, guards that
 * throw on a zero code, copying a fixed id table, hash and offset arithmetic, and string building
 * and concatenation, some of which feeds warning logs.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.internal.Intrinsics;

public abstract class MiscUtils
{

	/**
	 * Codes 1 to 18 map to names; any other code, including 0, reaches throw null and raises
	 * NullPointerException, as describeExitReason does for anything outside 1 to 6.
	 */
	public static String describeErrorCode(int code) {
		switch (code) {
			case 1: return "NOT_READY";
			case 2: return "NETWORK";
			case 3: return "TIMEOUT";
			case 4: return "RATE_LIMITED";
			case 5: return "UPSTREAM_UNAVAILABLE";
			case 6: return "TRANSIENT";
			case 7: return "UNAUTHENTICATED";
			case 8: return "CONSENT_REQUIRED";
			case 9: return "CAPTCHA_REQUIRED";
			case 10: return "FORBIDDEN";
			case 11: return "INVALID_ARGUMENT";
			case 12: return "NOT_FOUND";
			case 13: return "PAYLOAD_TOO_LARGE";
			case 14: return "UNSUPPORTED_MEDIA_TYPE";
			case 15: return "UNSUPPORTED";
			case 16: return "UPGRADE_REQUIRED";
			case 17: return "OVERSIZE";
			case 18: return "NOT_AN_ACK";
		}
		throw null;
	}

	public static int checkedDecrement(int value) {
		// Zero throws NullPointerException instead of returning -1; for example, 3 returns 2.
		if (value == 0) throw null;
		return value-1;

	}

	public static final int[] SEQUENCE_IDS = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18};

	/**
	 * count must be between 0 and 18: a negative count fails when the array is created, a larger
	 * one fails in System.arraycopy, and 4 yields {1, 2, 3, 4}.
	 */
	public static int[] copySequenceIds(int count) {
		int[] arr = new int[count];
		System.arraycopy(SEQUENCE_IDS, 0, arr, 0, count);
		return arr;
	}

	public static boolean isCodeEqual(int a, int b) {
		// A zero first argument throws before the comparison, so isCodeEqual(0, 0) fails instead
		// of returning true.
		if (a == 0) throw null;
		return a == b;
	}

	public static String describeExitReason(int reason) {
		switch (reason) {
			case 1: return "user_exit";
			case 2: return "background_timeout";
			case 3: return "runtime_error";
			case 4: return "session_expired";
			case 5: return "crash_recovered";
			case 6: return "unknown";
		}
		throw null;
	}

	public static float scaleOffset(float x, float base, float scale, float offset) {
		// Maps x linearly around base; for example, scaleOffset(5, 2, 3, 1) = 3 * (5 - 2) + 1 =
		// 10.
		return scale*(x - base)+offset;
	}

	public static int hashMix(String s, int h, int multiplier) {
		// Adds h to the string's hash before multiplying: a string hashing to 10, with h 2 and
		// multiplier 31, gives 372; overflow wraps silently.
		return multiplier*(s.hashCode()+h);
	}

	/** hashMix for a field that may be null (a data class hashes null as 0). */
	public static int hashString(String s, int h, int multiplier) {
		return multiplier*((s == null ? 0 : s.hashCode())+h);
	}

	public static ClassCastException castFailure(Iterator iterator) {
		// Moves the iterator on by one element and touches only its class; the exception is
		// returned, not thrown, so throwing it is left to the caller.
		iterator.next().getClass();
		return new ClassCastException();
	}

	public static Object getFromEnd(int index, ArrayList list) {
		// index counts back from the end: 1 gives the last element, while 0 or an index above the
		// size is out of bounds.
		return list.get(list.size()-index);
	}


	public static Object getFromEndList(int index, List list) {
		return list.get(list.size()-index);
	}

	public static String buildStringWithInt(int value, String prefix, String suffix) {
		return new StringBuilder(prefix).append(value).append(suffix).toString();
	}

	public static String saveWithNewId(String key) {
		String uuid = UUID.randomUUID().toString();
		// The key is used only as the name in the message if the check fails.
		Intrinsics.checkNotNullExpressionValue(uuid, key);
		return uuid;
	}



	/**
	 * The values are enum constants kept as ordinal + 1, so 0 stands for null.
	 */
	public static void checkAllNotNull(int f0, int f1, int f2, int f3, int f4) {
		// Checks run in argument order, so the first zero throws and later values are not
		// examined.
		if (f0 == 0) throw new NullPointerException();
		if (f1 == 0) throw new NullPointerException();
		if (f2 == 0) throw new NullPointerException();
		if (f3 == 0) throw new NullPointerException();
		if (f4 == 0) throw new NullPointerException();
	}

	public static void reportIntMessage(int value, String prefix, String tag) {
		CommonUtils2.logWarn(tag, new StringBuilder(prefix).append(value).toString());
	}

	public static void checkNotNullCast(Object o) {
		// Throws for any non-null argument and returns quietly for null.
		if (o!=null) throw new ClassCastException();
	}

	public static void reportMessage(String prefix, String value, String tag) {
		CommonUtils2.logWarn(tag, new StringBuilder(prefix).append(value).toString());
	}

	public static void appendIntPairs(StringBuilder sb, int v0, String s0, int v1, String s1) {
		sb.append(v0);
		sb.append(s0);
		sb.append(v1);
		sb.append(s1);
	}

	public static void appendLongPair(StringBuilder sb, String s0, long v0, String s1) {
		sb.append(s0);
		sb.append(v0);
		sb.append(s1);
	}

	public static String concatPair(String a, String b) {
		return a+b;
	}

	public static String substringTrimmed(String src, int endTrim, int startIndex) {
		// Starts at startIndex and drops endTrim characters from the end; for example, ("abcdef",
		// 2, 1) gives "bcd".
		return src.substring(startIndex, src.length()-endTrim);
	}

	public static String concatTriple(String a, String b, String c) {
		return a+b+c;
	}

	public static String concatThree(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c).toString();
	}

	public static String concatFive(String a, String b, String c, String d, String e) {
		return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
	}

	public static StringBuilder buildMixedIntString(int n0, int n1, String s0, String s1, String s2) {
		return new StringBuilder(s0).append(n0).append(s1).append(n1).append(s2);
	}

	public static StringBuilder buildLongString(long v, String s0, String s1) {
		return new StringBuilder(s0).append(v).append(s1);
	}

	public static StringBuilder newBuilderWith(String src) {
		return new StringBuilder().append(src);
	}

	public static StringBuilder newBuilderPair(String a, String b) {
		return new StringBuilder().append(a).append(b);
	}

	public static StringBuilder newBuilderTriple(String a, String b, String c) {
		return new StringBuilder(a).append(b).append(c);
	}

	public static StringBuilder newBuilderFive(String a, String b, String c, String d, String f) {
		return new StringBuilder(a).append(b).append(c).append(d).append(f);
	}

	public static String concatStrings(String src, String tail) {
		return new StringBuilder(src).append(tail).toString();
	}

	/**
	 * The launch params of a stored SCE game: its stored game directory, which is what the launch
	 * params name (the debug launch mode reads them as the game path).
	 */
	public static String getSceLaunchParams(com.taptap.game.launcher.database.TapMiniAppDbInfo info) {
		return info.getDir();
	}
}
