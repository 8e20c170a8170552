/*
 * Exposes a seeded random number generator to game script as a bound object with two cross
 * methods. setup resolves a TapOnlineBattle object from the id passed in JSON, takes its
 * onlineBattleInternal and makes sure the SDK is initialized. It then creates a native generator
 * whose id is stored and returned, and randomInt draws from that stored id. setup must therefore
 * run before randomInt, and dispose frees the generator through the internal that was last set.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.TapOnlineBattle
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CrossResult
import unnamed.GameHost
import unnamed.JsBoundObject
import unnamed.JsonConverter
import unnamed.JsonValue
import unnamed.RequestPayload

class RandomNumberGenerator : JsBoundObject() {
    /**
     * Id of the native generator, null until a setup call succeeds.
     */
    private var generatorObjID: Long? = null
    private var tapOnlineBattleInternal: TapOnlineBattleInternal? = null

    companion object {
        private const val TAG = "RandomNumberGenerator"
        private const val METHOD_SETUP = "setup"
        private const val METHOD_RANDOM_INT = "randomInt"
    }

    override fun onInitCrossObject(page: GameHost) {
        super.onInitCrossObject(page)
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        return when (param.method) {
            METHOD_SETUP -> {
                try {
                    TapLogger.logi(TAG, "init start param: ${param.jsonText}")
                    // Read the field from the JSON params; a missing or malformed value yields null
                    val onlineBattleManager: Long? = (param.element as? JsonObject)?.let { json ->
                        runCatching {
                            JsonConverter.fromJson(json.get("onlineBattleManager"), Long::class.javaObjectType)
                        }.getOrNull()
                    }
                    if (onlineBattleManager == null) {
                        val errMsg = "init error: onlineBattleManager is null"
                        TapLogger.loge(TAG, errMsg)
                        return CrossResult.FAILURE
                    }

                    // The id is looked up among the cross objects. A non-null object of another
                    // type makes this cast throw, and the catch below turns that into FAILURE.
                    val tapOnlineBattle = getCrossObject(onlineBattleManager) as TapOnlineBattle?
                    if (tapOnlineBattle == null) {
                        val errMsg = "init error: tapOnlineBattle is unavailable"
                        TapLogger.loge(TAG, errMsg)
                        return CrossResult.FAILURE
                    }

                    // The old internal is kept so that a generator from an earlier setup can be
                    // freed through the object that created it before the new generator replaces
                    // it.
                    val previousInternal = tapOnlineBattleInternal
                    tapOnlineBattleInternal = tapOnlineBattle.onlineBattleInternal
                    val initResult = tapOnlineBattleInternal?.checkInit()
                    if (initResult?.success == true) {
                        // Seed defaults to 0 when missing or unreadable: {"onlineBattleManager":
                        // 5} alone seeds the generator with 0, while adding "seed": 42 seeds it
                        // with 42.
                        val seed: Int = (param.element as? JsonObject)?.let { json ->
                            runCatching {
                                JsonConverter.fromJson(json.get("seed"), Int::class.javaObjectType)
                            }.getOrNull()
                        } ?: 0
                        generatorObjID?.let { previousInternal?.freeRandomNumberGenerator(it) }
                        generatorObjID = tapOnlineBattleInternal?.newRandomNumberGenerator(seed)
                        // Returns the generator id to script, or 0 if creation gave null.
                        JsonValue(generatorObjID ?: 0L)
                    } else {
                        val errCode = initResult?.errCode
                        val errMsg = initResult?.errMsg
                        TapLogger.logi(
                            TAG,
                            "onCrossMethod: init onlineBattle Sdk failed, errCode:$errCode, errMsg:$errMsg"
                        )
                        CrossResult.FAILURE
                    }
                } catch (e: Exception) {
                    TapLogger.loge(TAG, "init error: ${e.message}")
                    CrossResult.FAILURE
                }
            }

            METHOD_RANDOM_INT -> {
                // checkInit runs before every draw, and a failed result returns FAILURE without
                // touching the generator.
                val initResult = tapOnlineBattleInternal?.checkInit()
                if (initResult?.success == true) {
                    if (this.generatorObjID == null) {
                        TapLogger.loge(TAG, "randomInt error: generatorObjID is null")
                        return CrossResult.FAILURE
                    }
                    val num = tapOnlineBattleInternal?.randomInt(this.generatorObjID!!)
                    // Returns 0 if randomInt on the internal gives null.
                    JsonValue(num ?: 0)
                } else {
                    val errCode = initResult?.errCode
                    val errMsg = initResult?.errMsg
                    TapLogger.logi(
                        TAG,
                        "onCrossMethod: init onlineBattle Sdk failed, errCode:$errCode, errMsg:$errMsg"
                    )
                    CrossResult.FAILURE
                }
            }

            else -> CrossResult.FAILURE
        }
    }

    override fun dispose() {
        TapLogger.logi(TAG, "dispose")
        super.dispose()
        // Only a generator created by setup is freed; when there is none, dispose just calls
        // super.
        if (this.generatorObjID != null) {
            val generatorObjID = this.generatorObjID!!
            tapOnlineBattleInternal?.freeRandomNumberGenerator(generatorObjID)
            TapLogger.logi(TAG, "dispose generatorObjID: $generatorObjID")
        }
    }
}
