/*
 * Lists LinkItem titles, each with a check icon showing whether its uri equals the one selected
 * uri held by the adapter.
 */
package app.adapter.item

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldevio.ccghn.llloop.nmnmkj.LinkItem

class SelectableAdapter: BaseQuickAdapter<LinkItem, BaseViewHolder>(R.layout.item_timer_type){

    private var selectedUri: String = ""

    override fun convert(holder: BaseViewHolder, item: LinkItem) {

        holder.setText(R.id.item_category, item.title)

        if (item.uri == selectedUri) {
            holder.setImageResource(R.id.item_status, R.mipmap.ic_checked)
        } else {
            holder.setImageResource(R.id.item_status, R.mipmap.ic_checkbox_blank)
        }
    }

    fun updateSelectedUri(uri: String) {
        selectedUri = uri
        // Rebinds every row so the previously checked row is cleared as well as the new one
        // marked.
        notifyDataSetChanged()
    }
}
