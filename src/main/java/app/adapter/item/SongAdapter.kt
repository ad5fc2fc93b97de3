/*
 * Binds song entries to rows showing title, singer, duration in seconds and scaled listen count,
 * and passes taps on a row's action view to an outside listener.
 */
package app.adapter.item

import android.widget.TextView
import app.clock.core.data.store.NumberUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.music.model.SongListResponse

class SongAdapter :
    BaseQuickAdapter<SongListResponse.Data, BaseViewHolder>(R.layout.item_moves) {

    private var listener: OnActionListener? = null

    interface OnActionListener {
        fun onAction(item: SongListResponse.Data)
    }

    override fun convert(holder: BaseViewHolder, item: SongListResponse.Data) {
        holder.setText(R.id.item_moves_title, item.title)
        holder.setText(R.id.item_moves_category, "${item.singer} | ${item.duration}s | ${NumberUtils.formatScaled(item.listencount)}万")
        // Reset on every bind so a recycled row reports its current item; taps do nothing while no
        // listener is set.
        holder.getView<TextView>(R.id.item_moves_action).setOnClickListener {
            listener?.onAction(item)
        }
    }

    fun setActionListener(listener: OnActionListener?) {
        this.listener = listener
    }
}
