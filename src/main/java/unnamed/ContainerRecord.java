/*
 * Immutable value record of one container's identity plus its active game, session and stop flag,
 * with field-by-field equality, a matching hash and a readable string. Since every field is final,
 * a new game, session or stop flag is applied by copying through withActiveSession.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Container identity record: token, endpoint, process and host epoch, plus the active game and
 * session.
 */
public final class ContainerRecord {
    /**
     * May be null; equals and hashCode both accept a null token, and it hashes as 0.
     */
    public final Object token;
    public final Object endpoint;
    public final String processName;
    public final String runtimeFamily;
    public final int pid;
    public final long hostEpoch;
    public final String activeGameId;
    public final String activeSessionId;
    public final boolean cleanlyStopped;

    /**
     * Only endpoint is checked for null here, so every other reference field, activeGameId and
     * activeSessionId included, may be null when a record is built directly.
     */
    public ContainerRecord(Object token, Object endpoint, String processName, String runtimeFamily, int pid,
            long hostEpoch, String activeGameId, String activeSessionId, boolean cleanlyStopped) {
        Intrinsics.checkNotNullParameter(endpoint, "endpoint");
        this.token = token;
        this.endpoint = endpoint;
        this.processName = processName;
        this.runtimeFamily = runtimeFamily;
        this.pid = pid;
        this.hostEpoch = hostEpoch;
        this.activeGameId = activeGameId;
        this.activeSessionId = activeSessionId;
        this.cleanlyStopped = cleanlyStopped;
    }

    /** Copies the record with a new active game, session and stop flag. */
    public static ContainerRecord withActiveSession(ContainerRecord record, String activeGameId,
            String activeSessionId, boolean cleanlyStopped) {
        // Keeps the first six fields of record and replaces the last three. Unlike the constructor
        // it rejects a null game or session id, and a null record fails on this first read before
        // any check runs.
        Object token = record.token;
        Object endpoint = record.endpoint;
        String processName = record.processName;
        String runtimeFamily = record.runtimeFamily;
        int pid = record.pid;
        long hostEpoch = record.hostEpoch;
        Intrinsics.checkNotNullParameter(endpoint, "endpoint");
        Intrinsics.checkNotNullParameter(activeGameId, "activeGameId");
        Intrinsics.checkNotNullParameter(activeSessionId, "activeSessionId");
        return new ContainerRecord(token, endpoint, processName, runtimeFamily, pid, hostEpoch, activeGameId,
                activeSessionId, cleanlyStopped);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContainerRecord)) {
            return false;
        }
        ContainerRecord record = (ContainerRecord) other;
        // Fields are compared in declaration order: references through Intrinsics.areEqual, so two
        // nulls count as equal, and pid, hostEpoch and cleanlyStopped by value.
        if (!Intrinsics.areEqual(token, record.token)) {
            return false;
        }
        if (!Intrinsics.areEqual(endpoint, record.endpoint)) {
            return false;
        }
        if (!Intrinsics.areEqual(processName, record.processName)) {
            return false;
        }
        if (!Intrinsics.areEqual(runtimeFamily, record.runtimeFamily)) {
            return false;
        }
        if (pid != record.pid) {
            return false;
        }
        if (hostEpoch != record.hostEpoch) {
            return false;
        }
        if (!Intrinsics.areEqual(activeGameId, record.activeGameId)) {
            return false;
        }
        if (!Intrinsics.areEqual(activeSessionId, record.activeSessionId)) {
            return false;
        }
        return cleanlyStopped == record.cleanlyStopped;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the same order equals checks them, with each step building on the
        // previous result and 31 as the factor throughout.
        int tokenHash = (token == null ? 0 : token.hashCode()) * 31;
        int endpointHash = (endpoint.hashCode() + tokenHash) * 31;
        int processHash = MiscUtils.hashMix(processName, endpointHash, 31);
        int runtimeHash = MiscUtils.hashMix(runtimeFamily, processHash, 31);
        // With runtimeHash 0, pid 7 and hostEpoch 1 this gives (1 + (7 + 0) * 31) * 31 = 218 * 31
        // = 6758, since Long.hashCode(1) is 1 and Integer.hashCode(7) is 7.
        int epochHash = (Long.hashCode(hostEpoch) + (Integer.hashCode(pid) + runtimeHash) * 31) * 31;
        int gameHash = MiscUtils.hashMix(activeGameId, epochHash, 31);
        int sessionHash = MiscUtils.hashMix(activeSessionId, gameHash, 31);
        // Boolean.hashCode adds 1231 for true and 1237 for false, and no final multiply follows.
        return Boolean.hashCode(cleanlyStopped) + sessionHash;
    }

    @Override
    public final String toString() {
        // Produces ContainerRecord(token=..., endpoint=..., ...) with every field in declaration
        // order; null references print as null.
        StringBuilder builder = new StringBuilder("ContainerRecord(token=");
        builder.append(token);
        builder.append(", endpoint=");
        builder.append(endpoint);
        builder.append(", processName=");
        builder.append(processName).append(", runtimeFamily=").append(runtimeFamily).append(", pid=");
        builder.append(pid);
        builder.append(", hostEpoch=");
        builder.append(hostEpoch);
        builder.append(", activeGameId=").append(activeGameId).append(", activeSessionId=").append(activeSessionId);
        return builder.append(", cleanlyStopped=").append(cleanlyStopped).append(")").toString();
    }
}
