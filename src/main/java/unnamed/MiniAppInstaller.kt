package unnamed

import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import com.taptap.instantgame.capability.dependency.utils.ZipUtils
import java.io.File

/**
 * The host's install of a downloaded instant-game package (HostBridge.currentImpl): the zip is unpacked into the
 * `game` folder beside it (`<appId>/<env>/<version>/<package>/game`, the folder the install listener reads), which
 * is the installed package. Any read or write error fails the install.
 */
class MiniAppInstaller {
    class InstalledPackage(val file: File)

    fun installApp(
        packageFile: File,
        miniApp: MiniAppBean,
        version: MiniAppVersionBean,
        domains: MiniAppDomainsBean?,
        channel: String,
        isTestApp: Boolean,
        options: LaunchArgs?,
    ): Result<InstalledPackage> = runCatching {
        val gameDir = File(packageFile.parentFile, "game")
        ZipUtils.unzipFile(packageFile, gameDir)
        InstalledPackage(gameDir)
    }
}
