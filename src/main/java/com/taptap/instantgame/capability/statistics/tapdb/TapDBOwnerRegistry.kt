/*
 * Keeps one binder owner per runtime and tags each registration with an increasing generation.
 * consumeDeath then uses the generation to tell a replaced owner's death callback apart from the
 * current owner's.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import android.os.IBinder

internal class TapDBOwnerRegistry {
    private var nextGeneration = 0L
    private val registrations = linkedMapOf<String, Registration>()

    fun register(
        runtimeId: String,
        owner: IBinder,
        onDeath: (generation: Long) -> Unit,
    ) {
        // Registering the same binder again keeps the existing link and generation.
        if (registrations[runtimeId]?.binder === owner) return
        unregister(runtimeId)
        val generation = ++nextGeneration
        val recipient = IBinder.DeathRecipient { onDeath(generation) }
        registrations[runtimeId] = Registration(owner, recipient, generation)
        // If linking fails, the binder is treated as already dead and the callback fires at once
        // with the new generation.
        runCatching { owner.linkToDeath(recipient, 0) }
            .onFailure { onDeath(generation) }
    }

    fun consumeDeath(runtimeId: String, generation: Long): Boolean {
        val registration = registrations[runtimeId] ?: return false
        // A callback with a stale generation returns false and leaves the registration in place.
        if (registration.generation != generation) return false
        registrations.remove(runtimeId)
        return true
    }

    internal fun hasOwner(runtimeId: String): Boolean = registrations.containsKey(runtimeId)

    internal fun owner(runtimeId: String): IBinder? = registrations[runtimeId]?.binder

    fun unregister(runtimeId: String) {
        val registration = registrations.remove(runtimeId) ?: return
        runCatching { registration.binder.unlinkToDeath(registration.recipient, 0) }
    }

    data class Registration(
        val binder: IBinder,
        val recipient: IBinder.DeathRecipient,
        val generation: Long,
    )
}
