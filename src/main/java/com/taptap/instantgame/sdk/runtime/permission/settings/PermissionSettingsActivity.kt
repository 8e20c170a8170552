/*
 * Shows a settings page that lists a game's scope permissions, with an optional filing-info row
 * below them. onCreate copies identifiers from the launching intent into the view model and builds
 * the page view from a factory. It then starts an IO coroutine that queries the permissions.
 * Results arrive through scopesLiveData, and its observer installs a fresh adapter on each update.
 */
package com.taptap.instantgame.sdk.runtime.permission.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.game.launcher.bean.RuntimeFilingInfo
import com.taptap.instantgame.capability.dependency.ui.settings.IPermissionSettingsView
import com.taptap.instantgame.capability.dependency.ui.settings.SettingsPageViewFactory
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.lite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.PermissionAdapter
import unnamed.ScopePermissionViewModel
import unnamed.dp

class PermissionSettingsActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    lateinit var settingsView: IPermissionSettingsView
    lateinit var viewModel: ScopePermissionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model survives configuration changes, so the fields set below are written again
        // on every recreate.
        viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
            .get(ScopePermissionViewModel::class.java)
        // A missing extra becomes an empty string, so the view model never holds null identifiers.
        viewModel.gameId = intent.getStringExtra("instant_game_id") ?: ""
        viewModel.launchPath = intent.getStringExtra("instant_game_name") ?: ""
        viewModel.appId = intent.getStringExtra("session_id") ?: ""
        settingsView = SettingsPageViewFactory.INSTANCE.generateSettingsPageView(this)
        setContentView(settingsView.pageRoot)
        settingsView.setTitle(getString(R.string.minisdk_settings))
        // The cast assumes the factory's list view is a RecyclerView and throws if it is not.
        val recyclerView = settingsView.recyclerView as RecyclerView
        recyclerView.setPadding(8.dp.toInt(),0,8.dp.toInt(),0)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Either ICP extra may be absent; absent or blank values are handled just below.
        val icpNumber = intent.getStringExtra("icp_number")
        val icpEntityName = intent.getStringExtra("icp_entity_name")
        // Filing info is shown only for a non-empty ICP number, and never on oversea builds or for game tools
        val filingInfo = icpNumber?.trim()?.ifEmpty { null }?.let { number ->
            RuntimeFilingInfo(number, icpEntityName?.trim()?.ifEmpty { null })
        }?.takeUnless {
            TapEnvUtil.INSTANCE.isOverseaLite() || intent.getStringExtra("game_type") == "game_tool"
        }
        // An empty body adapter is set first, so the filing row, if any, shows before the query
        // returns.
        val bodyAdapter = PermissionAdapter(emptyList())
        val adapter = if (filingInfo != null) {
            ConcatAdapter(bodyAdapter, PermissionAdapter(filingInfo))
        } else {
            bodyAdapter
        }
        recyclerView.adapter = adapter
        // Each emission builds a new adapter instead of updating the old one, and keeps the filing
        // row after the scope rows.
        viewModel.scopesLiveData.observe(this) { scopes ->
            val scopesAdapter = PermissionAdapter(scopes)
            recyclerView.adapter = if (filingInfo != null) {
                ConcatAdapter(scopesAdapter, PermissionAdapter(filingInfo))
            } else {
                scopesAdapter
            }
        }
        val scopeViewModel = viewModel
        // The query runs off the main thread and lives as long as this activity, so it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            scopeViewModel.queryScopePermissions(this@PermissionSettingsActivity)
        }
    }
}
