/*
 * Runs the TapDB queue and runtime DAOs against a fresh in-memory Room database for each test, so
 * no rows carry over between tests. The DAO methods suspend, so every call goes through the call
 * helper, which starts the block as a coroutine and blocks on a latch until it ends.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db

import androidx.room.Room
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The TapDB event queue and runtimes through the Room database on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner::class)
class TapDBDatabaseTest {
    private lateinit var db: TapDBDatabase

    @Before
    fun open() {
        // allowMainThreadQueries is needed because the call helper runs each query on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TapDBDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    /** Runs a suspending DAO call to its end on this thread. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> call(block: suspend () -> Any?): T {
        val done = CountDownLatch(1)
        var outcome: Result<Any?>? = null
        // With an empty context there is no dispatcher, so the block starts on this thread. The
        // continuation stores either the value or the thrown exception before it releases the
        // latch.
        block.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it; done.countDown() })
        // The await result is ignored: after a ten-second timeout outcome is still null, and the
        // !! below throws rather than the test hanging.
        done.await(10, TimeUnit.SECONDS)
        return outcome!!.getOrThrow() as T
    }

    @Test
    fun queueKeepsOrderAndDeletes() {
        val queue = db.queueDao()
        // Rows holding payloads 1, 2 and 3 are inserted in that order, and head(2) is expected to
        // return the first two in insert order.
        for (i in 1..3) call<Any?> { queue.insert(TapDBQueueEntity(0, "app", "ctx", "cn", "{\"n\":$i}", i.toLong())) }
        val head = call<List<TapDBQueueEntity>> { queue.head(2) }
        assertEquals(listOf("{\"n\":1}", "{\"n\":2}"), head.map { it.payload })
        call<Any?> { queue.delete(head.map { it.rowId }) }
        assertEquals(1, call<Int> { queue.count() })
        // Assumes row ids are consecutive: the first head row's id plus 2 is the third row, which
        // is the only one left after the delete.
        call<Any?> { queue.updatePayload(head[0].rowId + 2, "{}") }
        assertEquals("{}", call<List<TapDBQueueEntity>> { queue.all() }.single().payload)
    }

    @Test
    fun runtimeUpsertReplacesAndClearsSettlement() {
        val runtimes = db.runtimeDao()
        val runtime = TapDBRuntimeEntity("r1", "app", "cn", "webgl", "s", "1", "2", "d", "i", 1, 10, true, false, "u1", 5, null)
        call<Any?> { runtimes.upsert(runtime) }
        // Upserting the same key "r1" again must replace the row rather than add one, so find
        // returns eventIndex 7.
        call<Any?> { runtimes.upsert(runtime.copy(eventIndex = 7)) }
        // The clear removes the "u1" settlement id, while the rest of the row stays.
        call<Any?> { runtimes.clearSettlementUserIds() }
        val found = call<TapDBRuntimeEntity> { runtimes.find("r1") }
        assertEquals(7L, found.eventIndex)
        assertNull(found.settlementUserId)
        call<Any?> { runtimes.delete("r1") }
        assertNull(call<TapDBRuntimeEntity?> { runtimes.find("r1") })
    }
}
