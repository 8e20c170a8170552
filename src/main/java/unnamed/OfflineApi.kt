package unnamed

import com.google.gson.Gson
import com.taptap.game.launcher.bean.ResourceContentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** The offline download's fetch of a resource index (a plain JSON file the package response points at). */
object OfflineApi {
    private val client: OkHttpClient by lazy { OkHttpClient() }
    private val gson = Gson()

    /**
     * The index, or null for a failed status or an empty body (logged only); a failure of the
     * request itself is the result's failure.
     */
    suspend fun fetchResourceContent(url: String): Result<ResourceContentBean?> = withContext(Dispatchers.IO) {
        runCatching {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    AppLog.logger.e("MiniAppRequest", "getResourceIndex failed with code: ${response.code}")
                    return@use null
                }
                val content = response.body?.string()
                if (content.isNullOrEmpty()) null else gson.fromJson(content, ResourceContentBean::class.java)
            }
        }
    }
}
