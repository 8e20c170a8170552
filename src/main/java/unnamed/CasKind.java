package unnamed;

/** String building of the app's toString methods. */
public final class CasKind {

    private CasKind() {
    }

    /** Appends to the caller's builder, which keeps the added text. */
    public static void appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }

    /**
     * Key prefix of a CAS lock kind (1 the object lease, 2 the entry lock, 3 a session's tmp
     * lease), so that the same name hashes to different lock positions per kind.
     */
    public static String prefix(int kind) {
        switch (kind) {
            case 1:
                return "object:";
            case 2:
                return "entry:";
            case 3:
                return "tmp:";
            default:
                return "other:";
        }
    }

    /** Name of a CAS entry kind (CasCacheEntry.kind) in the cache's log lines. */
    public static String nameOf(int kind) {
        switch (kind) {
            case 1:
                return "asset";
            case 2:
                return "manifest";
            case 3:
                return "manifest_bin";
            case 4:
                return "package";
            default:
                return "unknown";
        }
    }

    public static String label(int kind) {
        return nameOf(kind);
    }

    /**
     * Message of an upload error code (UploadErrorException): the codes VerificationRequests throws
     * itself and those checkStatus maps from the upload plan's statuses.
     */
    public static String describe(int code) {
        switch (code) {
            case 1:
                return "upload token invalid";
            case 2:
                return "upload token expired";
            case 3:
                return "no upload host";
            case 4:
                return "response too large";
            case 5:
                return "malformed response";
            case 6:
                return "unsupported image type";
            case 7:
                return "image too large";
            case 8:
                return "image empty";
            case 9:
                return "invalid image path";
            case 10:
                return "image not found";
            case 11:
                return "image directory missing";
            default:
                return "upload failed";
        }
    }
}
