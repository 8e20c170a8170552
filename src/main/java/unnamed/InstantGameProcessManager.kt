/*
 * Hands out activity classes from a small pool in which each slot belongs to one process-name
 * suffix. acquireActivity tries three sources in order: a slot already RUNNING the requested game,
 * then the first FREE slot, then the least recently used slot, whose process the listener is asked
 * to stop. onProcessDestroyed puts a slot back to FREE. The synchronized methods share processMap
 * under the object's lock. killGameProcesses works apart from the pool and kills matching entries
 * in the system's running-process list.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.taptap.instantgame.container.InstantGameActivity

object InstantGameProcessManager {
	@JvmField
	var listener: BridgeAdapter? = null

	@JvmField
	var processMap: Map<String, PoolSlot> = mapOf(
		":instant_game" to PoolSlot(
			InstantGameActivity::class.java
		),
		":instant_game1" to PoolSlot(
			InstantGameActivity.InstantGameActivity1::class.java
		)
	)

	init {
		// The configured count is clamped to 1..processMap.size, so with two entries a setting of
		// 0 gives 1 and 5 gives 2. mapOf keeps insertion order, so take(1) keeps only
		// ":instant_game".
		val count = AppContextHolder2.maxGameProcessCount.coerceIn(1, processMap.size)
		ContainerLog.instance.i("InstantGameManger", "maxCount:$count, isProcessReused:false")
		if (count < processMap.size) {
			processMap = processMap.entries.take(count).associateBy({ it.key }, { it.value })
		}
	}

	fun getLeastRecentlyUsedActivity(): Class<*>? {
		var oldestSlot: PoolSlot? = null
		var oldestProcessName: String? = null

		for ((key, value) in processMap) {
			// Strict less-than keeps the earlier entry on ties. Slots reset by onProcessDestroyed
			// have lastUsed -1, so they beat any slot with a non-negative timestamp.
			if (oldestSlot == null || value.lastUsed < oldestSlot.lastUsed) {
				oldestSlot = value
				oldestProcessName = key
			}
		}

		if (oldestSlot != null && oldestProcessName != null) {
			listener?.stopProcess(oldestProcessName)
			return oldestSlot.type
		}
		return null
	}

	fun findRunningActivity(gameId: String?, kill: Boolean): Class<*>? {
		// 找到就绪的游戏进程
		for ((processName, state) in processMap) {
			// Only a RUNNING slot whose label equals gameId matches. With kill set, its process is
			// stopped before the class is returned.
			if (gameId == state.label && state.state == CacheState.RUNNING) {
				if (kill) {
					listener?.stopProcess(processName)
				}
				return state.type
			}
		}

		return null
	}

	fun killGameProcesses(context: Context, gameId: String) {
		val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		activityManager.runningAppProcesses?.forEach { processInfo ->
			val index = processInfo.processName.indexOf(":")

			if (index >= 0) {
				// For a process named "app:instant_game1", the text from the first colon is
				// ":instant_game1", and gameId must equal that, colon included. Names without a
				// colon are skipped.
				val processName = processInfo.processName.substring(index)

				if (gameId == processName) {
					CommonUtils.logInfo(
						"kill game process when stop all game, processName:",
						gameId,
						ContainerLog.instance,
						"InstantGameManger"
					)
					Process.killProcess(processInfo.pid)
				}
			}
		}
	}

	/**
	 * The free-slot and least-recently-used paths return a class without changing the slot's
	 * state, label or lastUsed.
	 */
	@Synchronized
	fun acquireActivity(gameId: String?, kill: Boolean): Class<*>? {
		// 找到就绪的游戏进程
		findRunningActivity(gameId, kill)?.also {
			ContainerLog.instance.i("InstantGameManger", "find running activity ${it.simpleName} for game $gameId")
			return it
		} ?: run {
			// 找到空闲的游戏进程
			for ((_, state) in processMap) {
				if (state.state == CacheState.FREE) {
					state.type.also {
						ContainerLog.instance.i("InstantGameManger", "find free activity ${it.simpleName} for game $gameId")
					}
					return state.type
				}
			}
		}

		// 找到最近最少使用的游戏进程
		return getLeastRecentlyUsedActivity().also {
			ContainerLog.instance.i("InstantGameManger", "find reused activity ${it?.simpleName} for game $gameId")
		}
	}

	@Synchronized
	fun onProcessDestroyed(processName: String) {
		processName.also {
			ContainerLog.instance.i("InstantGameManger", "onDestroy processName: $processName")
			// Unknown process names are ignored. Clearing label stops findRunningActivity from
			// matching the slot, and lastUsed -1 puts it first in the LRU scan.
			processMap[it]?.let { state ->
				state.state = CacheState.FREE
				state.label = null
				state.lastUsed = -1L
			}
		}
	}
}
