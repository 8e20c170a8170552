/*
 * Describes an error as a message, a code and a number, mapped to errMsg, errCode and errno for
 * Gson and parcelled in that same order. The companion helpers build messages shaped
 * "method:fail:reason" from free text, from an error code or from an error number.
 * generateErrorInfo takes its message from the number and uses -1 when no code is given, which
 * matches the constructor default.
 */
package com.taptap.instantgame.capability.dependency.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.taptap.instantgame.capability.dependency.bean.ErrorNumKt.getErrorMsgByErrorNum

data class ErrorInfo(
    @SerializedName("errMsg")
    val errorMsg: String,
    @SerializedName("errCode")
    val errorCode: Int = -1,
    @SerializedName("errno")
    val errorNum: Int) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(errorMsg)
        dest.writeInt(errorCode)
        dest.writeInt(errorNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun generateErrorMsg(
            methodName: String, errorMsg: String,
        ): String {
            // For example, generateErrorMsg("share", "timeout") returns "share:fail:timeout".
            return "$methodName:fail:$errorMsg"
        }

        fun generateErrorMsgByErrCode(
            methodName: String, errorCode: Int,
        ): String {
            val errMsg = ErrorCode.INSTANCE.getErrorMessage(errorCode)
            return "$methodName:fail:$errMsg"
        }

        /**
         * see [CommonErrorNum] for details
         */
        fun generateErrorInfo(
            methodName: String, errorNum: Int, errorCode: Int? = null,
        ): ErrorInfo {
            // A null errorCode becomes -1, the same value the constructor uses when the code is
            // omitted.
            return ErrorInfo(generateErrorMsgByErrNum(methodName, errorNum),
                errorCode ?: -1, errorNum)
        }

        /**
         * see [CommonErrorNum] for details
         */
        fun generateErrorMsgByErrNum(methodName: String, errorNum: Int): String {
            val commonErrNum = CommonErrorNum.OK
            // errNum ok
            return if (errorNum == commonErrNum.errno) {
                "$methodName:${commonErrNum.errMsg}"
            } else "$methodName:fail:${getErrorMsgByErrorNum(errorNum)}"
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ErrorInfo> {
            override fun createFromParcel(parcel: Parcel): ErrorInfo {
                // Reads message, code and number in the order writeToParcel wrote them. The !!
                // relies on errorMsg never being written as null.
                return ErrorInfo(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt())
            }

            override fun newArray(size: Int): Array<ErrorInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
