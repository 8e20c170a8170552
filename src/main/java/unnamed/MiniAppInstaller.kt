package unnamed

import com.taptap.game.launcher.bean.MiniAppPackageInfo
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import com.taptap.instantgame.capability.dependency.utils.ZipUtils
import java.io.File

/**
 * The host's install of a downloaded instant-game package (HostBridge.currentImpl): the zip is unpacked into the
 * `game` folder beside it (`<appId>/<env>/<version>/<package>/game`, the folder the install listener reads), which
 * is the installed package, under the install's channel (its env). Any read or write error, or beans that name no
 * package, fail the install.
 */
class MiniAppInstaller {

    fun installApp(
        packageFile: File,
        miniApp: MiniAppBean,
        version: MiniAppVersionBean,
        domains: MiniAppDomainsBean?,
        channel: String,
        isTestApp: Boolean,
        options: LaunchArgs?,
    ): Result<MiniAppPackageInfo> = runCatching {
        val gameDir = File(packageFile.parentFile, "game")
        ZipUtils.unzipFile(packageFile, gameDir)
        MiniAppPackageInfo.build(gameDir.absolutePath, miniApp, version, channel, domains)
            ?: throw IllegalStateException("no package for ${miniApp.id}")
    }
}
