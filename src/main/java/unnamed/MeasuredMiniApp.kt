package unnamed

import com.taptap.game.launcher.bean.InstalledMiniAppRecord

/** One installed app's size from a storage scan; sizeKnown is false when it could not be measured. */
class MeasuredMiniApp(val record: InstalledMiniAppRecord, val bytes: Long, val sizeKnown: Boolean)
