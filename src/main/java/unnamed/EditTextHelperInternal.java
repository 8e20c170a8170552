package unnamed;

/**
 * Two values handed on together, tagged by kind. Kind 15 is an image read for upload
 * (VerificationRequests.readImageFile): first the bytes, second the detected mime type.
 */
public final class EditTextHelperInternal {
    public final Object first;
    public final Object second;
    public final int kind;

    public EditTextHelperInternal(Object first, Object second, int kind, boolean unused) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }
}
