/*
 * Fans heartbeat lifecycle events (start, resume, pause, action, end) out to registered observers,
 * turning each HeartBeatTrackBean into a Bundle of string, int and boolean keys. Registering and
 * unregistering are launched as coroutines on mainScope, so they may take effect after the call
 * returns, while dispatch runs on the caller's thread.
 */
package com.taptap.instantgame.capability.dependency.heartbeat

import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import unnamed.ThemisSdkUtils

object HeartBeatLifecycleManager {

    private val mainScope = ThemisSdkUtils.createMainScope()

    // 观察者列表
    private val observers = CopyOnWriteArrayList<IGameHeartBeatLifecycle>()

    /**
     * A null bean yields an empty Bundle; a null gameType is stored as a null string under its
     * key.
     */
    private fun getParamBundle(bean: HeartBeatTrackBean?): Bundle {
        return Bundle().apply {
            bean?.let {
                putString("appId", it.appId)
                putString("miniAppId", it.miniAppId)
                putString("miniAppName", it.gameName)
                putInt("miniAppVersion", it.versionId)
                putString("sessionId", it.sessionId)
                putString("startScene", it.startScene)
                putString("envType", it.env)
                putBoolean("offlineSupported", it.offlineSupported)
                putBoolean("isFullPackage", it.isFullPackage)
                putString("gameType", it.gameType)
            }
        }
    }

    // 事件分发方法
    fun onHeartBeatStart(bean: HeartBeatTrackBean?) {
        // A fresh Bundle is built for each observer, so one observer changing its Bundle doesn't
        // affect the others.
        observers.forEach { it.onHeartBeatStart(getParamBundle(bean)) }
    }

    fun onHeartBeatResume(bean: HeartBeatTrackBean?) {
        observers.forEach { it.onHeartBeatResume(getParamBundle(bean)) }
    }

    fun onHeartBeatPause(bean: HeartBeatTrackBean?) {
        observers.forEach { it.onHeartBeatPause(getParamBundle(bean)) }
    }

    fun onHeartBeatAction(bean: HeartBeatTrackBean?) {
        observers.forEach { it.onHeartBeatAction(getParamBundle(bean)) }
    }

    fun onHeartBeatEnd(bean: HeartBeatTrackBean?) {
        observers.forEach { it.onHeartBeatEnd(getParamBundle(bean)) }
    }

    // 注册观察者
    fun registerObserver(lifecycleObserver: IGameHeartBeatLifecycle) {
        // CopyOnWriteArrayList makes forEach iterate a snapshot, so an add or remove during a
        // dispatch doesn't throw.
        mainScope.launch {
            observers.add(lifecycleObserver)
        }
    }

    // 取消注册
    fun unregisterObserver(lifecycleObserver: IGameHeartBeatLifecycle) {
        mainScope.launch {
            observers.remove(lifecycleObserver)
        }
    }
}
