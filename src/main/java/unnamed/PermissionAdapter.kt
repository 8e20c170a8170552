/*
 * Adapts either a list of permission switch rows or one filing row to a RecyclerView, and the
 * public constructor chosen fixes which. A non-null filingInfo wins in every method: the count is
 * 1, the holder is a plain TextView, and binding writes the filing text. In switch mode each
 * holder wraps a settings item view from the factory, and binding rewires that view to its item.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.game.launcher.bean.RuntimeFilingInfo
import com.taptap.instantgame.capability.dependency.ui.settings.ISettingsItemView
import com.taptap.instantgame.capability.dependency.ui.settings.SettingsPageViewFactory

/**
 * The permission settings page's lists: the scope switch rows (one settings item view each, from
 * SettingsPageViewFactory), or the single ICP filing row that follows them.
 */
class PermissionAdapter private constructor(
    private val items: List<PermissionItem>,
    private val filingInfo: RuntimeFilingInfo?
) : RecyclerView.Adapter<PermissionAdapter.Holder>() {

    constructor(items: List<PermissionItem>) : this(items, null)

    constructor(filingInfo: RuntimeFilingInfo) : this(emptyList(), filingInfo)

    class Holder(view: View, val itemView2: ISettingsItemView?) : RecyclerView.ViewHolder(view)

    /**
     * A filing adapter has an empty items list, so its count must come from filingInfo; an empty
     * switch list shows no rows.
     */
    override fun getItemCount(): Int = if (filingInfo != null) 1 else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        if (filingInfo != null) {
            val text = TextView(parent.context)
            text.setPadding(16.dp.toInt(), 12.dp.toInt(), 16.dp.toInt(), 12.dp.toInt())
            text.textSize = 12f
            text.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return Holder(text, null)
        }
        val row = SettingsPageViewFactory.INSTANCE.generateSettingsItemView(parent.context)
        // The holder keeps the settings view as well as its root, because binding needs the view's
        // setters.
        return Holder(row.rootView, row)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val filing = filingInfo
        if (filing != null) {
            // The number, then the entity's name when there is one.
            (holder.itemView as TextView).text =
                listOfNotNull(filing.icpNumber, filing.icpEntityName).joinToString("  ")
            return
        }
        val item = items[position]
        // A holder without a settings view binds nothing here.
        val row = holder.itemView2 ?: return
        // Clears the previous item's listener first, so setChecked for the new item cannot reach
        // it when a holder is reused.
        row.setOnCheckedChangeListener(null)
        row.setTitle(item.title ?: "")
        row.setChecked(item.isOn)
        row.setOnCheckedChangeListener { checked ->
            item.onSwitchStateChange?.invoke(row, checked == true)
            Unit
        }
    }
}
