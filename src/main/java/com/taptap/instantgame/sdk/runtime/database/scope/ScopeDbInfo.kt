/*
 * Carries one scope's name, integer status and reason text between components as a Parcelable, and
 * status is its only mutable field.
 */
package com.taptap.instantgame.sdk.runtime.database.scope

import android.os.Parcel
import android.os.Parcelable

data class ScopeDbInfo(val scopeName: String, var status: Int, val reason: String) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Fields are written in the same order that createFromParcel reads them, and that order must
   * stay in step or values land in the wrong properties.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(scopeName)
    out.writeInt(status)
    out.writeString(reason)
  }

  companion object {
    @JvmField
        val CREATOR: Parcelable.Creator<ScopeDbInfo> = object : Parcelable.Creator<ScopeDbInfo> {
            override fun createFromParcel(parcel: Parcel): ScopeDbInfo =
                ScopeDbInfo(parcel.readString()!!, parcel.readInt(), parcel.readString()!!)

            override fun newArray(size: Int): Array<ScopeDbInfo?> = arrayOfNulls(size)
        }
  }
}
