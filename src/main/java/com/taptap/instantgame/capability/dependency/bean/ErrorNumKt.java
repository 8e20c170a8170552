/*
 * Turns a numeric error number into its message by first picking the error family it belongs to,
 * then scanning that family's enum for an exact match. Each family is tested as a half-open range
 * [lower, upper) whose bounds are the errno values of marker constants. Each range's upper bound
 * is the next range's lower bound, so the checks form one chain from CommonErrorNum.OK to
 * AIErrorCode.AI_UNKNOWN_ERROR. The first range that holds the number decides the result: a match
 * gives its message, no match in that enum gives null, and a number outside every range gives
 * "unknown error".
 */
package com.taptap.instantgame.capability.dependency.bean;

public final class ErrorNumKt {


    /**
     * Callers must handle two failure shapes: null for a number inside a family's range that has
     * no constant, and the text "unknown error" for a number outside all ranges.
     */
    public static final String getErrorMsgByErrorNum(int errorNum) {

        // 获取common的errorNum范围
        int commonErrorNumCheckUp = CommonErrorNum.OK.getErrno();
        // In every block, the ...CheckUp value is the inclusive lower bound and the ...CheckDown
        // value the exclusive upper bound, whatever the names suggest.
        int commonErrorNumCheckDown = BasicErrorCode.INTERFACE_NOT_DECLARED_IN_PRIVACY_AGREEMENT.getErrno();
        // The test is lower <= errorNum < upper, so the upper-bound constant itself belongs to the
        // next family; BasicErrorCode.INTERFACE_NOT_DECLARED_IN_PRIVACY_AGREEMENT is looked up
        // among BasicErrorCode, not here.
        if (errorNum < commonErrorNumCheckDown && commonErrorNumCheckUp <= errorNum) {

            CommonErrorNum[] valueList = CommonErrorNum.values();
            CommonErrorNum result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                // Scan in declaration order, so if two constants share an errno the earlier one
                // wins; every family block below repeats this pattern.
                for (CommonErrorNum item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            // Returning here, even with null, stops the later ranges from being tried for this
            // number.
            return result != null ? result.getErrMsg() : null;
        }

        // 获取基础的errorNum范围
        int basicErrorNumCheckUp = BasicErrorCode.INTERFACE_NOT_DECLARED_IN_PRIVACY_AGREEMENT.getErrno();
        int basicErrorNumCheckDown = UnknownErrorCode.INVALID_STYLE.getErrno();
        // Reached only when the number missed the common range; the same bound, scan and return
        // pattern follows for each later family.
        if (errorNum < basicErrorNumCheckDown && basicErrorNumCheckUp <= errorNum) {

            BasicErrorCode[] valueList = BasicErrorCode.values();
            BasicErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (BasicErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // 获取未知的errorNum范围
        int unknownErrorNumCheckUp = UnknownErrorCode.INVALID_STYLE.getErrno();
        int unknownErrorNumCheckDown = NetworkErrorCode.UNKNOWN_NETWORK_ERROR.getErrno();
        if (errorNum < unknownErrorNumCheckDown && unknownErrorNumCheckUp <= errorNum) {

            UnknownErrorCode[] valueList = UnknownErrorCode.values();
            UnknownErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (UnknownErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // 获取网络的errorNum范围
        int networkErrorNumCheckUp = NetworkErrorCode.UNKNOWN_NETWORK_ERROR.getErrno();
        int networkErrorNumCheckDown = MidasErrorCode.UNKNOWN_PAYMENT_ERROR.getErrno();
        // The payment family ends where the media family's lower bound, USER_WATCHING_LIVE,
        // begins.
        if (errorNum < networkErrorNumCheckDown && networkErrorNumCheckUp <= errorNum) {

            NetworkErrorCode[] valueList = NetworkErrorCode.values();
            NetworkErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (NetworkErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // 获取支付的errorNum范围
        int midasErrorNumCheckUp = MidasErrorCode.UNKNOWN_PAYMENT_ERROR.getErrno();
        int midasErrorNumCheckDown = MediaErrorCode.USER_WATCHING_LIVE.getErrno();
        if (errorNum < midasErrorNumCheckDown && midasErrorNumCheckUp <= errorNum) {

            MidasErrorCode[] valueList = MidasErrorCode.values();
            MidasErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (MidasErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // 获取媒体的errorNum范围
        int mediaErrNumCheckUp = MediaErrorCode.USER_WATCHING_LIVE.getErrno();
        int mediaErrNumCheckDown = FileErrorCode.OPERATION_NOT_PERMITTED.getErrno();
        // The media range ends at FileErrorCode.OPERATION_NOT_PERMITTED's errno, 1300001, so a
        // media code must lie below 1300001 to be found.
        if (errorNum < mediaErrNumCheckDown && mediaErrNumCheckUp <= errorNum) {

            MediaErrorCode[] valueList = MediaErrorCode.values();
            MediaErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (MediaErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // 获取文件的errorNum范围
        int fileErrNumCheckUp = FileErrorCode.OPERATION_NOT_PERMITTED.getErrno();
        int fileErrNumCheckDown = OpenProtocolErrorCode.APPID_NO_ENOUGH_QUOTA.getErrno();
        // The file range starts at 1300001; e.g. 1300002, if it missed every earlier range and
        // lies below the quota constant's errno, lands here and the scan returns "No such file or
        // directory".
        if (errorNum < fileErrNumCheckDown && fileErrNumCheckUp <= errorNum) {

            FileErrorCode[] valueList = FileErrorCode.values();
            FileErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (FileErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            // A number such as 1300003 that falls in this range has no FileErrorCode constant and
            // comes back as null.
            return result != null ? result.getErrMsg() : null;
        }

        // 获取开放接口的errorNum范围
        int openErrNumCheckUp = OpenProtocolErrorCode.APPID_NO_ENOUGH_QUOTA.getErrno();
        int openErrNumCheckDown = DeviceErrorCode.NOT_INIT_BLUETOOTH.getErrno();
        if (errorNum < openErrNumCheckDown && openErrNumCheckUp <= errorNum) {

            OpenProtocolErrorCode[] valueList = OpenProtocolErrorCode.values();
            OpenProtocolErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (OpenProtocolErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // 获取设备的errorNum范围
        int deviceErrNumCheckUp = DeviceErrorCode.NOT_INIT_BLUETOOTH.getErrno();
        int deviceErrNumCheckDown = AIErrorCode.AI_SYSTEM_ERROR.getErrno();
        if (errorNum < deviceErrNumCheckDown && deviceErrNumCheckUp <= errorNum) {

            DeviceErrorCode[] valueList = DeviceErrorCode.values();
            DeviceErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (DeviceErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // 获取AI的errorNum范围
        int aiErrNumCheckUp = AIErrorCode.AI_SYSTEM_ERROR.getErrno();
        int aiErrNumCheckDown = AIErrorCode.AI_UNKNOWN_ERROR.getErrno();
        // Both bounds are AIErrorCode constants, which makes this the last family in the chain; a
        // number that no range claimed falls through to the fixed text below.
        if (errorNum < aiErrNumCheckDown && aiErrNumCheckUp <= errorNum) {

            AIErrorCode[] valueList = AIErrorCode.values();
            AIErrorCode result = null;
            boolean hasValues = valueList.length > 0;

            if (hasValues) {
                for (AIErrorCode item : valueList) {
                    if (item.getErrno() == errorNum) {
                        result = item;
                        break;
                    }
                }
            }
            return result != null ? result.getErrMsg() : null;
        }

        // The lower-case text here differs from the "Unknown error" that ErrorCode.getErrorMessage
        // returns.
        return "unknown error";
    }


}
