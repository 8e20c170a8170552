/*
 * Keeps per-app progress callbacks and works out an offline-storage state for each requested mini
 * app. Each notify method first throws if the listeners list holds any element, then calls the
 * matching ProgressCallback method on every callback stored for that miniAppId.
 * collectDownloadStates reads installed app versions from MiniAppRepository, asks the manager
 * through queryDownloading whether a download is running, and hands the owner one state object per
 * requested id, in request order. Subclasses supply the download operations declared at the end.
 */
package unnamed

import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean
import com.taptap.game.launcher.database.ServerVersionDBInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The no-arg form gives the list and map that the notify methods cast to.
 */
abstract class OfflineManagerBase {
	val listeners: Any
	var callbacks: Any? = null

	/**
	 * These concrete types are required because every notify method casts to them. Assigning
	 * another type to callbacks makes those casts throw ClassCastException.
	 */
	constructor() {
		listeners = CopyOnWriteArrayList<Any>()
		callbacks = ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressCallback>>()
	}

	companion object {
		suspend fun collectDownloadStates(
			manager: OfflineManagerBase,
			names: List<String>,
			owner: OfflineTipAction
		) {
			// An empty request skips the repository and database and reports an empty list at
			// once.
			if (names.isEmpty()) {
				owner.invoke(emptyList<TextException>())
				return
			}

			val allApps: List<TapMiniAppWithFullPackage> = MiniAppRepository.listInstalledApps()

			ContainerLog.instance.i("OfflineProxyBase", "getGameStorageState allApps: $allApps")
			val states: MutableList<TextException> = ArrayList()

			val filteredApps: MutableList<TapMiniAppWithFullPackage> = ArrayList()
			for (app in allApps) {
				if (names.contains(app.tapMiniApp.miniAppId)) {
					filteredApps.add(app)
				}
			}

			// Each id's versions are sorted with MultiKeyComparator(6). The first sorted entry is
			// the fallback version when no installed record matches.
			val groupedApps = filteredApps.groupBy { it.tapMiniApp.miniAppId }
				.mapValues { entry -> entry.value.sortedWith(MultiKeyComparator(6)) }

			// Iterating names rather than groupedApps gives one state per requested id, so a
			// duplicated id yields a duplicated state.
			for (miniAppId in names) {
				val game = groupedApps[miniAppId]

				game?.forEach { app ->
					ContainerLog.instance.i(
						"OfflineProxyBase", "App version info - miniAppId: " + miniAppId + ", versionId: " + app.tapMiniApp.versionId + ", hasFullPackage: " + (app.findFullPackage()?.isFullPackage ?: null)
					)
				}

				// The installed-version record is fetched for every id, including ids that end up
				// with no app entries.
				val installed: ServerVersionDBInfo? =
					MiniAppRepository.runOnDatabase(DatabaseTask(miniAppId, 7)) as ServerVersionDBInfo?

				if (game.isNullOrEmpty()) {
					states.add(PreloadAvailableState(miniAppId))
				} else {
					val downloadInfo: OfflineDownloadingBean = manager.queryDownloading(miniAppId)
					// A running download takes priority over any full-package check.
					if (downloadInfo.isDownloading) {
						downloadInfo.percent
						downloadInfo.size
						states.add(
							OfflineDownloadingStateWrapper(
								miniAppId
							)
						)
					} else {
						// Find installed version App
						val installedApp: TapMiniAppWithFullPackage? = if (installed == null) null else
							game.firstOrNull { app -> app.tapMiniApp.versionId == installed.versionId && app.tapMiniApp.packageId == installed.packageId }

						// Fall back to the first entry of the sorted list
						val primaryApp: TapMiniAppWithFullPackage = installedApp ?: game.first()

						// Check if primary version has full package
						val primaryHasFullPackage = primaryApp.findFullPackage()?.isFullPackage ?: false

						// Check if other versions have full packages
						val otherVersionsHaveFullPackage =
							game.any { app -> app != primaryApp && app.findFullPackage()?.isFullPackage ?: false }

						when {
							// The installed version, or the first sorted one, decides first. For
							// example, if the installed version has no full package but another
							// version of the same app has one, the result is TextDataException. If
							// no version has one, the result is PreloadAvailableState.
							primaryHasFullPackage -> {
								// Primary version has full package, show saved state
								states.add(OfflineSavedState(miniAppId))
							}

							otherVersionsHaveFullPackage -> {
								// Other versions have full packages, show wrong version state
								states.add(TextDataException(miniAppId))
							}

							else -> {
								// No local full packages found, show preload available state
								states.add(PreloadAvailableState(miniAppId))
							}
						}
					}
				}
			}
			// The owner is called once, after all ids are processed.
			owner.invoke(states)
		}
	}

	/**
	 * CopyOnWriteArrayList iterates over a snapshot, so callbacks added or removed while this loop
	 * runs do not affect the current dispatch. An id with no entry in callbacks is a no-op.
	 */
	open fun notifyProgress(miniAppId: String, progress: Float) {
		// Any registered listener is treated as an error
		val iterator = (listeners as CopyOnWriteArrayList<*>).iterator()
		if (iterator.hasNext()) {
			throw ListenerSupport.unexpectedListener(iterator)
		}
		@Suppress("UNCHECKED_CAST")
		val list: CopyOnWriteArrayList<ProgressCallback>? =
			(callbacks as ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressCallback>>)[miniAppId]
		if (list != null) {
			for (callback in list) {
				callback.setProgress(progress)
			}
		}
	}

	open fun notifySuccess(miniAppId: String) {
		val iterator = (listeners as CopyOnWriteArrayList<*>).iterator()
		if (iterator.hasNext()) {
			throw ListenerSupport.unexpectedListener(iterator)
		}
		@Suppress("UNCHECKED_CAST")
		val list: CopyOnWriteArrayList<ProgressCallback>? =
			(callbacks as ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressCallback>>)[miniAppId]
		if (list != null) {
			for (callback in list) {
				callback.onSuccess()
			}
		}
	}

	open fun notifyError(code: Int, miniAppId: String, message: String?) {
		val iterator = (listeners as CopyOnWriteArrayList<*>).iterator()
		if (iterator.hasNext()) {
			throw ListenerSupport.unexpectedListener(iterator)
		}
		@Suppress("UNCHECKED_CAST")
		val list: CopyOnWriteArrayList<ProgressCallback>? =
			(callbacks as ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressCallback>>)[miniAppId]
		if (list != null) {
			for (callback in list) {
				callback.onError(code, message)
			}
		}
	}

	open fun notifyCancel(miniAppId: String) {
		val iterator = (listeners as CopyOnWriteArrayList<*>).iterator()
		if (iterator.hasNext()) {
			throw ListenerSupport.unexpectedListener(iterator)
		}
		@Suppress("UNCHECKED_CAST")
		val list: CopyOnWriteArrayList<ProgressCallback>? =
			(callbacks as ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressCallback>>)[miniAppId]
		if (list != null) {
			for (callback in list) {
				callback.onCancel()
			}
		}
	}

	open fun notifyStart(miniAppId: String) {
		val iterator = (listeners as CopyOnWriteArrayList<*>).iterator()
		if (iterator.hasNext()) {
			throw ListenerSupport.unexpectedListener(iterator)
		}
		@Suppress("UNCHECKED_CAST")
		val list: CopyOnWriteArrayList<ProgressCallback>? =
			(callbacks as ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressCallback>>)[miniAppId]
		if (list != null) {
			for (callback in list) {
				callback.onStart()
			}
		}
	}

	/**
	 * collectDownloadStates calls this for every id that has installed entries. Only isDownloading
	 * is used to choose the state.
	 */
	abstract suspend fun queryDownloading(miniAppId: String?): OfflineDownloadingBean
	abstract fun startPreload(
		info: FullPackagePreloadInfo,
		block: Function2<Any?, Any?, Any?>?,
		callback: ProgressCallback?,
		options: OfflineTrackOptions
	)

	abstract fun stopDownload(miniAppId: String?)
}
