/*
 * Packs five identity strings into one fixed 421-byte buffer with native slot writes, then asks
 * the native heartbeat code whether that identity is ready. verify reports every failure as false,
 * whether it is a nonzero native status or a missing native library.
 */
package unnamed;

import com.taptap.lite.heartbeat.HeartbeatOwnerNative;

public final class IdentityCheck {
    public final boolean secondaryFlag;
    public final boolean strictMode;
    public final String primaryToken;
    public final String primaryValue;
    public final String secondaryValue;
    public final String thirdValue;
    public final String fourthValue;

    public IdentityCheck(String primaryToken, String primaryValue, String secondaryValue, boolean strictMode, String thirdValue, boolean secondaryFlag, String fourthValue) {
        this.strictMode = strictMode;
        this.primaryToken = primaryToken;
        this.secondaryFlag = secondaryFlag;
        this.primaryValue = primaryValue;
        // An empty secondaryValue is stored as null, so the slot writer gets the same input for
        // empty and absent values.
        this.secondaryValue = (secondaryValue == null || secondaryValue.isEmpty()) ? null : secondaryValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    public final boolean verify() {
        try {
            int[] fieldLengths = new int[5];
            byte[] buffer = new byte[421];
            
            // Slots sit back to back at offsets 0, 129, 258, 291 and 356, and the last ends at
            // 356+65=421, filling the buffer exactly. Each slot's size is one more than its limit
            // argument. The buffer order differs from the constructor's argument order.
            fieldLengths[0] = HeartbeatOwnerNative.writeSlot(0, 129, 128, this.primaryValue, buffer);
            fieldLengths[1] = HeartbeatOwnerNative.writeSlot(129, 129, 128, this.secondaryValue, buffer);
            fieldLengths[2] = HeartbeatOwnerNative.writeSlot(258, 33, 32, this.primaryToken, buffer);
            fieldLengths[3] = HeartbeatOwnerNative.writeSlot(291, 65, 64, this.thirdValue, buffer);
            fieldLengths[4] = HeartbeatOwnerNative.writeSlot(356, 65, 64, this.fourthValue, buffer);
            
            int[] result = new int[1];
            int identityReady = HeartbeatOwnerNative.identityReady(buffer, fieldLengths, this.strictMode ? 1 : 0, result);
            
            // A nonzero status means the native check did not complete, so result is ignored. Only
            // status 0 with result[0] nonzero yields true.
            if (identityReady != 0) {
                return false;
            }
            
            return result[0] != 0;
        } catch (IllegalArgumentException | UnsatisfiedLinkError e) {
            // 捕获异常但不处理，直接返回false
            return false;
        }
    }
}
