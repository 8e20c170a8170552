/*
 * Holds the position, size, border, colour and text settings of a button as Gson reads them from
 * JSON, and carries them between components as an Android Parcelable. The getReal* accessors
 * convert the raw numbers for on-screen use, and isDifferentLayout lets a caller tell a change of
 * position or size apart from other style changes. writeToParcel and CREATOR.createFromParcel are
 * a matched pair. They must handle the fields in the same order.
 */
package com.taptap.instantgame.capability.openapis.internal.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import unnamed.dp

data class WxButtonStyle(
    @SerializedName("left")
    val left: Int? = null,
    @SerializedName("top")
    val top: Int? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("height")
    val height: Int? = null,
    @SerializedName("backgroundColor")
    val backgroundColor: String? = null,
    @SerializedName("borderColor")
    val borderColor: String? = null,
    @SerializedName("borderWidth")
    val borderWidth: Int? = null,
    @SerializedName("borderRadius")
    val borderRadius: Int? = null,
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("textAlign")
    val textAlign: String? = null,
    @SerializedName("fontSize")
    val fontSize: Int? = null,
    @SerializedName("lineHeight")
    val lineHeight: Int? = null,
) : Parcelable {

    /**
     * Each getReal* accessor passes the raw value through dp (dp to px) and then toInt. A null
     * field yields null, never 0.
     */
    fun getRealLeft():Int?{
        return left?.dp()?.toInt()
    }
    fun getRealTop():Int?{
        return top?.dp()?.toInt()
    }
    fun getRealWidth():Int?{
        return width?.dp()?.toInt()
    }
    fun getRealHeight():Int?{
        return height?.dp()?.toInt()
    }
    fun getRealBorderWidth():Int?{
        return borderWidth?.dp()?.toInt()
    }
    fun getRealBorderRadius():Int?{
        return borderRadius?.dp()?.toInt()
    }
    fun getRealFontSize():Int?{
        return fontSize?.dp()?.toInt()
    }
    fun getRealLineHeight():Int?{
        return lineHeight?.dp()?.toInt()
    }

    /**
     * Returns true when left, top, width or height differs, comparing the raw values before
     * conversion. Colours, border, font and alignment are ignored. Two nulls count as equal, but
     * null against 0 counts as different.
     */
    fun isDifferentLayout(newstyle:WxButtonStyle):Boolean{
        return left != newstyle.left
                || top != newstyle.top
                || width != newstyle.width
                || height != newstyle.height
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Int is written as a presence flag and then its value. For example, left =
        // 10 writes 1 then 10, while left = null writes only 0 and no value slot follows. Fields
        // go out in constructor order, which createFromParcel relies on.
        if (left == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(left)
        }
        if (top == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(top)
        }
        if (width == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(width)
        }
        if (height == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(height)
        }
        // Strings take no presence flag because writeString accepts null and readString gives it
        // back.
        parcel.writeString(backgroundColor)
        parcel.writeString(borderColor)
        if (borderWidth == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(borderWidth)
        }
        if (borderRadius == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(borderRadius)
        }
        parcel.writeString(color)
        parcel.writeString(textAlign)
        if (fontSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fontSize)
        }
        if (lineHeight == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(lineHeight)
        }
    }

    /**
     * Returning 0 marks no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxButtonStyle> {
        override fun createFromParcel(parcel: Parcel): WxButtonStyle {
            // The arguments are positional and are read in exactly the order writeToParcel wrote
            // them. Reordering, adding or removing a field on only one side shifts every later
            // read. For each Int the flag is read first, and a value is read only when the flag is
            // non-zero.
            return WxButtonStyle(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * The platform calls this to build typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<WxButtonStyle?> {
            return arrayOfNulls(size)
        }
    }
}
