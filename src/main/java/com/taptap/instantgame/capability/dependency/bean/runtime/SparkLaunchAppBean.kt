package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * 轻量化启动数据
 */
@Parcelize
data class SparkLaunchAppBean(
    @Expose
    @SerializedName("collectionApp")
    var collectionApp: CollectionAppBean = CollectionAppBean(),
    @Expose
    @SerializedName("identifier")
    var identifier: String? = null,
    @Expose
    @SerializedName("launchParams")
    var launchParams: String? = null,
    @Expose
    @SerializedName("sceEngineType")
    var sceEngineType: String? = null,
    @Expose
    @SerializedName("testType")
    var testType: Int = 0,
) : Parcelable
