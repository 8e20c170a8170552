/*
 * Holds the input page's settings and moves them across the Intent through a hand-written
 * Parcelable. writeToParcel and createFromParcel must agree on field order: title, hint and
 * initialText as strings, then maxLength, inputType and imeOptions as ints, then confirmButtonText
 * as a string. Any new field needs the same position in both.
 */
package com.taptap.instantgame.capability.review.ui.input

import android.os.Parcel
import android.os.Parcelable
import android.text.InputType

/**
 * 横屏输入框配置
 *
 * @param title 页面标题
 * @param hint 输入框提示文本
 * @param initialText 初始文本内容
 * @param maxLength 最大字符数限制，0 表示不限制
 * @param inputType 输入类型，参考 InputType
 * @param imeOptions 键盘动作选项，参考 EditorInfo
 * @param confirmButtonText 确认按钮文本
 */
data class LandscapeInputConfig(
    val title: String,
    val hint: String = "",
    val initialText: String = "",
    val maxLength: Int = 0,
    val inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
    val imeOptions: Int = 6,
    val confirmButtonText: String = "确定"
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(hint)
        dest.writeString(initialText)
        dest.writeInt(maxLength)
        dest.writeInt(inputType)
        dest.writeInt(imeOptions)
        dest.writeString(confirmButtonText)
    }

    companion object CREATOR : Parcelable.Creator<LandscapeInputConfig> {
        override fun createFromParcel(parcel: Parcel): LandscapeInputConfig {
            // Each !! throws on a null string, and the write side writes only non-null properties,
            // so the reads succeed as long as the two orders match.
            return LandscapeInputConfig(
                title = parcel.readString()!!,
                hint = parcel.readString()!!,
                initialText = parcel.readString()!!,
                maxLength = parcel.readInt(),
                inputType = parcel.readInt(),
                imeOptions = parcel.readInt(),
                confirmButtonText = parcel.readString()!!
            )
        }

        /**
         * Returns an array of nulls for the platform to fill when it unparcels arrays.
         */
        override fun newArray(size: Int): Array<LandscapeInputConfig?> {
            return arrayOfNulls(size)
        }
    }
}
