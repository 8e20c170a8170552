/*
 * Exception that adds an optional detail string and a nullable integer sub-code to ApiException2's
 * code and HTTP status.
 */
package unnamed;

public final class CodedError extends ApiException2 {
    public final String detail2;
    public final Integer subCode2;

    public CodedError(String code, int httpStatus, String detail2, Integer subCode2) {
        super(code, httpStatus, null);
        this.detail2   = detail2;
        this.subCode2  = subCode2;
    }
}
