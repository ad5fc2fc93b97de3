/*
 * Binds each TimerItem to an item_label row, picking an icon from the label text and showing a
 * remove button only in edit mode. Taps on that button report the row's adapter position to
 * listener, which handles the removal.
 */
package app.adapter.item

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldevio.ccghn.R
import com.taldevio.ccghn.timer.event.TimerItem

class LabelAdapter : BaseQuickAdapter<TimerItem, BaseViewHolder>(R.layout.item_label) {

    interface OnItemRemoveListener {
        fun onItemRemove(position: Int)
    }

    /**
     * Setting this rebinds every row, so all remove buttons appear or hide at once.
     */
    var isEditable: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: OnItemRemoveListener? = null

    override fun convert(holder: BaseViewHolder, item: TimerItem) {
        holder.setText(R.id.tv_label, item.label)
        // Branches are tried in order, so a label containing both texts gets the first icon.
        when {
            item.label.contains("跑步") -> {
                holder.setGone(R.id.tv_label_text, true)
                holder.setImageResource(R.id.iv_label, R.mipmap.ic_label_icon_run)
            }
            item.label.contains("阅读") -> {
                holder.setGone(R.id.tv_label_text, true)
                holder.setImageResource(R.id.iv_label, R.mipmap.ic_label_icon_read)
            }
            else -> {
                // Other labels show their first character over a generic icon
                holder.setVisible(R.id.tv_label_text, true)
                holder.setText(R.id.tv_label_text, item.label.substring(0,1))
                holder.setImageResource(R.id.iv_label, R.mipmap.ic_label_icon)
            }
        }

        // Both branches set visibility because recycled holders keep whatever an earlier binding
        // set.
        if (isEditable) {
            holder.setVisible(R.id.iv_remove, true)
        } else {
            holder.setGone(R.id.iv_remove, true)
        }

        // The position is read when the button is clicked, not when the row is bound.
        holder.getView<ImageView>(R.id.iv_remove).setOnClickListener {
            listener?.onItemRemove(holder.adapterPosition)
        }
    }
}
