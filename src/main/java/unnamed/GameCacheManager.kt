/*
 * Scans the mini-app cache, deletes single apps, and answers action maps sent to handleAction.
 * Scans and deletions are handed to the PreloadWorker `cache`. A deletion goes through deleteGame:
 * it rescans with scanGroups, resolves the app's type, runs DeleteTask under a timeout and returns
 * a fresh listing from loadRecords. Two counters, guarded by `lock`, drive storage.setActive. It
 * becomes true when either counter rises from both being zero, and false when both are back to
 * zero. staleRecords and resolvedTypes carry results from one scan into the next.
 */
package unnamed

import android.content.Context
import com.taptap.game.launcher.bean.DeleteMiniAppResult
import com.taptap.game.launcher.bean.DeleteMiniAppStatus
import com.taptap.game.launcher.bean.InstalledMiniAppRecord
import java.io.IOException
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

class GameCacheManager(
	context: Context,
	store: HomeLaunchManager,
	identity: AppContextHolder,
) {
	internal val storage:MiniAppStorageManager= MiniAppStorageManager(context.applicationContext, store, identity)
	internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
	private val clock: () -> Long = System::currentTimeMillis
	/**
	 * The 75-second limit applies to both paths, but for manual deletions it only bounds the wait,
	 * not the deletion itself.
	 */
	private val timeoutMillis: Long = 75000L
	/**
	 * SupervisorJob keeps one failed deletion from cancelling others in this scope, and work
	 * started here outlives the caller's coroutine.
	 */
	private val scope:CoroutineScope= CoroutineScope(SupervisorJob() + Dispatchers.Main)
	internal val cache:PreloadWorker= PreloadWorker()
	// Last listed entries per app type, reused while that type cannot be measured
	private val staleRecords:MutableMap<String,List<JSONObject>> = LinkedHashMap()
	// "group/id" -> app type seen in earlier scans
	private val resolvedTypes:MutableMap<String,String> = LinkedHashMap()
	/**
	 * Guards busyCount and operationCount. storage.setActive is always called after the lock is
	 * released.
	 */
	private val lock:Any= Any()
	// Manual deletions in progress
	private var busyCount:Int = 0
	// Background deletions in progress
	private var operationCount:Int = 0

	init{
		storage.setCallback(ResponseCallback(this,3))
		storage.setStateListener(PreloadCoroutine(this,0))
	}

	/**
	 * Floors operationCount at zero, so a call with nothing in progress still calls
	 * setActive(false) when busyCount is also zero.
	 */
	fun endBackgroundOperation(){
		var shouldNotify=false
		synchronized(lock){
			if(operationCount>0)operationCount--
			if(busyCount==0&&operationCount==0)shouldNotify=true
		}
		if(shouldNotify)storage.setActive(false)
	}

	// Deletes one cached app and returns the refreshed snapshot
	suspend fun deleteGame(id:String,group:String,automatic:Boolean,lastPlayedAt:Long?):JSONObject{
		// An automatic deletion whose app was played again, or whose conditions no longer hold,
		// returns the latest snapshot without deleting anything.
		if(automatic&&needsRefresh(id,lastPlayedAt)){
			return cache.latestSnapshot() as JSONObject?:loadRecords()
		}
		// Manual deletions are also refused while operationCount is above zero; automatic ones
		// check only storage.
		if(storage.isBusy()||!automatic&&isBusy())throw IllegalStateException("游戏尚未关闭，请关闭后重试")
		// This is paired with finishOperation in the finally block, so busyCount drops even when
		// the deletion throws.
		if(!automatic)beginOperation()
		try{
			val scan=scanGroups()
			val key="$group/$id"
			val found=scan.items.firstOrNull{it.optString("id")==id&&it.optString("group")==group}
			if(found==null){
				if(!automatic)throw IllegalStateException("游戏缓存已变化，请重新统计")
				return loadRecords()
			}
			// Checked again because scanGroups suspends, and the app or settings may have changed
			// meanwhile.
			if(automatic&&needsRefresh(id,lastPlayedAt))return loadRecords()
			// Fallback order is this scan, then earlier scans, then the group. For example,
			// "miniGame/x" seen in no scan becomes "unknown", because miniGame holds two types.
			val type=scan.types[key]?:resolvedTypes[key]?:when(group){
				"sce"->"sce"
				"gameTool"->"game_tool"
				else->"unknown"
			}
			val result:DeleteMiniAppResult=if(automatic){
				withTimeout(timeoutMillis,DeleteTask(this,id,type,null,0))
			}else{
				// The counter is raised here and released only by endBackgroundOperation, so a
				// deletion that outlives the timeout still counts as busy.
				val wasIdle=synchronized(lock){
					val idle=busyCount<=0&&operationCount<=0
					operationCount++
					idle
				}
				if(wasIdle)storage.setActive(true)
				// The deletion keeps running in the background if waiting times out
				val deletion=scope.async(block=DeleteTask(this,id,type,null,1))
				// On timeout this throws TimeoutCancellationException, while the async deletion
				// keeps running in `scope`.
				withTimeout(timeoutMillis){deletion.await()}
			}
			return when(result.status){
				DeleteMiniAppStatus.SUCCESS->{
					// Only automatic deletions drop the stored record here.
					if(automatic)storage.removeRecord(id)
					loadRecords()
				}
				DeleteMiniAppStatus.ABORTED_BY_LAUNCH->{
					if(!automatic)throw IllegalStateException("游戏正在启动，请稍后重试")
					cache.latestSnapshot() as JSONObject?:loadRecords()
				}
				DeleteMiniAppStatus.ALREADY_DELETING->{
					if(!automatic)throw IllegalStateException("正在清理该游戏缓存，请稍后重试")
					cache.latestSnapshot() as JSONObject?:loadRecords()
				}
				// FAILED throws for both manual and automatic callers.
				DeleteMiniAppStatus.FAILED->throw CleanupPendingException()
			}
		}finally{
			if(!automatic)finishOperation()
		}
	}

	/**
	 * An IOException or SecurityException marks the size unknown, while a null size counts as 0
	 * bytes known. Unrecognised types report 0 bytes known, so scanGroups leaves them out of the
	 * listing.
	 */
	suspend fun measureApp(type:String,record:InstalledMiniAppRecord,listener:AppCacheInfo?):MeasuredMiniApp{
		return when(type){
			"instant"->try{
				MeasuredMiniApp(record,storage.getAppSize(record,listener)?:0L,true)
			}catch(e:IOException){
				MeasuredMiniApp(record,0L,false)
			}catch(e:SecurityException){
				MeasuredMiniApp(record,0L,false)
			}
			"h5"->try{
				MeasuredMiniApp(record,storage.getAppDataSize(record,listener)?:0L,true)
			}catch(e:IOException){
				MeasuredMiniApp(record,0L,false)
			}catch(e:SecurityException){
				MeasuredMiniApp(record,0L,false)
			}
			"sce","game_tool"->when(val result=storage.getAppDir(record,listener)){
				is KnownBytes->MeasuredMiniApp(record,result.bytes,true)
				else->MeasuredMiniApp(record,0L,false)
			}
			else->MeasuredMiniApp(record,0L,true)
		}
	}

	fun beginOperation(){
		var shouldNotify=false
		synchronized(lock){
			if(busyCount<=0&&operationCount<=0)shouldNotify=true
			busyCount++
		}
		if(shouldNotify)storage.setActive(true)
	}

	suspend fun handleAction(
		arguments:Any?,
	):Any?{
		// Malformed input throws IllegalStateException. Only out-of-range id or group values throw
		// IllegalArgumentException.
		val map=arguments as?Map<*,*>?:throw IllegalStateException("存储操作无效")
		return when(map["action"] as?String?:throw IllegalStateException("存储操作无效")){
			"status"->JSONObject()
				.put("gamesBusy",cache.isBusy()||isBusy()||storage.isBusy())
				.put("autoEnabled",storage.isEnabled())
				.put("now",clock.invoke())
				.put("lastAutoAt",storage.getLastRunTime())
			"preferences"->{
				val enabled=map["enabled"] as?Boolean?:throw IllegalStateException("存储操作无效")
				storage.setEnabled(enabled)
				// The result of resolve is used when it is a non-null JSONObject; otherwise a
				// shared scan runs.
				cache.resolve(AutoEnabledUpdate(enabled)) as JSONObject?:cache.executeShared(PreloadCoroutine(this,1))
			}
			"scan"->cache.executeShared(PreloadCoroutine(this,2))
			"delete"->{
				val id=map["id"] as?String?:throw IllegalStateException("存储操作无效")
				val group=map["group"] as?String?:throw IllegalStateException("存储操作无效")
				val auto=map["automatic"] as?Boolean?:throw IllegalStateException("存储操作无效")
				// id must be non-blank and at most 512 characters, and group must appear in
				// validGroups.
				if(id.isBlank()||id.length>512||group !in validGroups)throw IllegalArgumentException("存储操作无效")
				val playedAt=(map["lastPlayedAt"] as?Number)?.toLong()
				// Automatic deletions go through execute with two coroutines, manual ones through
				// executeExclusive.
				if(auto)cache.execute(PreloadCoroutine(this,4),ResolveSessionCoroutine(this,id,group,playedAt,null,0))
				else cache.executeExclusive(ResolveSessionCoroutine(this,id,group,playedAt,null,1))
			}
			"clearCache"->cache.executeExclusive(PreloadCoroutine(this,3))
			"claimAutoRun"->{
				val lastAutoAt=(map["lastAutoAt"] as?Number)?.toLong()?:throw IllegalStateException("存储操作无效")
				// Succeeds only if the caller's lastAutoAt equals the stored run time. Advancing
				// that time then makes any later claim that still carries the old value fail.
				val allowed=storage.isEnabled()&&!cache.isBusy()&&!cache.isAutoRunning()&&!isBusy()&&!storage.isBusy()&&storage.getLastRunTime()==lastAutoAt
				if(allowed)storage.setLastRunTime(clock.invoke())
				JSONObject().put("allowed",allowed)
			}
			else->throw IllegalStateException("存储操作无效")
		}
	}

	fun finishOperation(){
		var shouldNotify=false
		synchronized(lock){
			if(busyCount>0)busyCount--
			if(busyCount==0&&operationCount==0)shouldNotify=true
		}
		if(shouldNotify)storage.setActive(false)
	}

	/**
	 * Reflects only operationCount; busyCount is not consulted.
	 */
	fun isBusy():Boolean=synchronized(lock){operationCount>0}

	suspend fun scanGroups():CacheScanResult{
		storage.initAppContext()
		// Read before the scan and passed to ScanTask, then read again afterwards to decide which
		// groups count.
		val sessionActive=storage.hasActiveSession()
		val groups=withContext(ioDispatcher,ScanTask(this,sessionActive,null))
			?:return CacheScanResult(emptyList(),emptyMap(),emptyList(),true)
		val sessionActiveNow=storage.hasActiveSession()
		val unmeasuredGroups=LinkedHashSet<String>()
		val types=LinkedHashMap<String,String>()
		val entries=ArrayList<Pair<JSONObject,String>>()
		for(scanGroup in groups){
			// Fresh results are used only if the group did not fail and either needs no idle state
			// or no session is active now.
			if(!scanGroup.failed&&(!scanGroup.requiresIdle||!sessionActiveNow)){
				val items=ArrayList<JSONObject>()
				for(app in scanGroup.apps){
					// Apps of unknown size are listed with 0 bytes, while known zero-byte apps are
					// omitted.
					if(!app.sizeKnown){
						unmeasuredGroups.add(scanGroup.group)
						items.add(app.record.toJson(scanGroup.group,0L,false))
					}else if(app.bytes>0L){
						items.add(app.record.toJson(scanGroup.group,app.bytes,true))
					}
				}
				// Replaced for the type on every fresh measurement, even with an empty list.
				staleRecords[scanGroup.type]=items
				for(item in items)entries.add(Pair(item,scanGroup.type))
				continue
			}
			// This type could not be measured now: reuse its last entries, marked stale
			unmeasuredGroups.add(scanGroup.group)
			for(item in staleRecords[scanGroup.type]?:emptyList()){
				// Reparsed as a copy, so marking it stale leaves the stored entry unchanged.
				entries.add(Pair(JSONObject(item.toString()).put("stale",true),scanGroup.type))
			}
		}
		// distinctBy keeps the first entry per group/id in the order set by EntryComparator(2).
		val unique=entries.sortedWith(EntryComparator(2))
			.distinctBy{it.first.optString("group")+"/"+it.first.optString("id")}
		for((item,type) in unique){
			val key=item.optString("group")+"/"+item.optString("id")
			types[key]=type
			// resolvedTypes entries are only added or overwritten in this class, never removed.
			resolvedTypes[key]=type
		}
		return CacheScanResult(unique.map{it.first},types,unmeasuredGroups.toList(),false)
	}

	// True when an automatic deletion of this app must be skipped
	fun needsRefresh(id:String,playedAt:Long?):Boolean{
		// A missing playedAt always skips the deletion.
		if(cache.isAutoRunning()||isBusy()||!storage.isEnabled()||storage.isBusy()||playedAt==null)return true
		// A missing record gives null, which never equals playedAt. Stored 1000 and caller 1000
		// gives false, so the deletion proceeds.
		return storage.getRecordsJson().optJSONObject(id)?.optLong("lastPlayedAt")!=playedAt
	}

	suspend fun loadRecords():JSONObject{
		// Busy state is captured before the snapshot is built.
		val gamesBusy=storage.isBusy()
		return coroutineScope(SnapshotTask(this,gamesBusy,null))
	}

	companion object{
		@Volatile
		@JvmField
		var multiActionFunction:MultiActionFunction?=null
		@JvmField
		val validGroups:Set<String> =setOf("sce","miniGame","gameTool","unknown")
		// App type -> group it is listed under
		@JvmField
		val typeGroups:List<Pair<String,String>> =listOf(
			Pair("instant","miniGame"),
			Pair("h5","miniGame"),
			Pair("sce","sce"),
			Pair("game_tool","gameTool"),
		)
		@JvmField
		val instanceLock=Any()
		// Guards the stored "records" JSON against concurrent read-modify-write.
		@JvmField
		val recordsLock=Any()
		@JvmField
		val ioScope=CoroutineScope(SupervisorJob()+Dispatchers.IO)
		/**
		 * A blank name is replaced by a fixed default label.
		 */
		private fun InstalledMiniAppRecord.toJson(group:String,bytes:Long,known:Boolean):JSONObject=JSONObject()
			.put("id",miniAppId).put("name",if(name.isBlank())"游戏" else name).put("icon",iconUrl)
			.put("bytes",bytes).put("group",group).put("sizeKnown",known)
	}
}
