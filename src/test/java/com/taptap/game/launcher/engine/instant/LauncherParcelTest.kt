/*
 * Checks that launcher beans survive a parcel round trip: each bean is written, read back through
 * its own CREATOR, and compared with equals against the original. The subpackage response is tried
 * three ways: with every field set, with a nested bean holding only nulls, and with no nested bean
 * at all.
 */
package com.taptap.game.launcher.engine.instant

import android.os.Parcel
import android.os.Parcelable
import com.taptap.game.launcher.engine.instant.downloader.UrlDownloadState
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageBean
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean
import com.taptap.instantgame.container.custom.load.GameDomainBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Launcher beans cross to the game processes in parcels and come back field for field. */
@RunWith(RobolectricTestRunner::class)
class LauncherParcelTest {
    /**
     * Writes with flags 0, then rewinds before reading, because writing leaves the position after
     * the data and a read from there would find nothing. The finally block recycles the parcel
     * even when the write or the read throws.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun beansReadBackInWriteOrderWithOptionalParts() {
        val withSize = SubpackageRespBean("sub/", SubpackageBean("m1", 42L, "https://cdn/sub.zip"))
        assertEquals(withSize, roundTrip(withSize, SubpackageRespBean.CREATOR))
        val bare = SubpackageRespBean("sub/", SubpackageBean(null, null, null))
        assertEquals(bare, roundTrip(bare, SubpackageRespBean.CREATOR))
        assertEquals(SubpackageRespBean(null, null), roundTrip(SubpackageRespBean(null, null), SubpackageRespBean.CREATOR))

        val track = OfflineTrackOptions("booth", "block", "g", "mg", sessionId = "s", gameNavData = "{}")
        assertEquals(track, roundTrip(track, OfflineTrackOptions.CREATOR))
        assertEquals(UrlDownloadState("u", 10, 4), roundTrip(UrlDownloadState("u", 10, 4), UrlDownloadState.CREATOR))
        val domains = GameDomainBean(request = arrayListOf("a.com"), tcp = arrayListOf("b.com:1"))
        assertEquals(domains, roundTrip(domains, GameDomainBean.CREATOR))
    }
}
