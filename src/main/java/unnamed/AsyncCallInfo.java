/*
 * Immutable record of one asynchronous call: its session, category, class and method names,
 * argument count and start time. Equality, hashing and the string form all cover the same six
 * fields, so two records are equal only when every field matches.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class AsyncCallInfo {
    public final String category;
    public final long startTime;
    public final int argsSize;
    public final String sessionId;
    public final String className;
    public final String methodName;

    /**
     * The parameter order puts argCount first and startTime fifth, unlike the field order; only
     * sessionId is checked for null.
     */
    public AsyncCallInfo(int argCount, String sessionId, String category, long startTime, String className, String methodName) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
        this.category = category;
        this.className = className;
        this.methodName = methodName;
        this.argsSize = argCount;
        this.startTime = startTime;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AsyncCallInfo)) {
            return false;
        }
        AsyncCallInfo asyncCallInfo = (AsyncCallInfo) obj;
        return Intrinsics.areEqual(sessionId, asyncCallInfo.sessionId)
                && Intrinsics.areEqual(category, asyncCallInfo.category)
                && Intrinsics.areEqual(className, asyncCallInfo.className)
                && Intrinsics.areEqual(methodName, asyncCallInfo.methodName)
                && argsSize == asyncCallInfo.argsSize
                && startTime == asyncCallInfo.startTime;
    }

    public final int hashCode() {
        // Folds in sessionId, category, className, methodName and argsSize in that order, passing
        // 31 to each helper, then adds Long.hashCode(startTime).
        int lo = sessionId.hashCode();
        return Long.hashCode(startTime) + CommonUtils.hashWithInt(argsSize, MiscUtils.hashString(methodName,
                MiscUtils.hashString(className,
                        MiscUtils.hashString(category, lo * 31, 31), 31), 31), 31);
    }

    public final String toString() {
        // Produces AsyncCallInfo(sessionId=…, category=…, className=…, methodName=…, argsSize=…,
        // startTime=…).
        StringBuilder s = MiscUtils.newBuilderFive("AsyncCallInfo(sessionId=", sessionId, ", category=", category, ", className=");
        CasKind.appendFour(s, className, ", methodName=", methodName, ", argsSize=");
        s.append(argsSize);
        s.append(", startTime=");
        s.append(startTime);
        s.append(")");
        return s.toString();
    }
}
