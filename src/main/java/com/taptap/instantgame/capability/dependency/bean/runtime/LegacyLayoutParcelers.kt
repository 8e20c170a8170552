package com.taptap.instantgame.capability.dependency.bean.runtime

import android.os.Parcel
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import kotlinx.parcelize.Parceler

// The parcelize plugin takes a Kotlin object as a field's parceler; these hand the response's
// miniapp and version fields to the legacy-layout parcelers.

internal object MiniAppBeanLegacyLayout : Parceler<MiniAppBean?> {
    override fun create(parcel: Parcel): MiniAppBean? = MiniAppBeanLegacyLayoutParceler.INSTANCE.create(parcel)

    override fun MiniAppBean?.write(parcel: Parcel, flags: Int) =
        MiniAppBeanLegacyLayoutParceler.INSTANCE.write(this, parcel, flags)
}

internal object MiniAppVersionBeanLegacyLayout : Parceler<MiniAppVersionBean?> {
    override fun create(parcel: Parcel): MiniAppVersionBean? = MiniAppVersionBeanLegacyLayoutParceler.INSTANCE.create(parcel)

    override fun MiniAppVersionBean?.write(parcel: Parcel, flags: Int) =
        MiniAppVersionBeanLegacyLayoutParceler.INSTANCE.write(this, parcel, flags)
}
