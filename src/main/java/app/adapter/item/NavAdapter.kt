/*
 * Binds each NamedResource into an item_new_home_nav row, setting the row's name text from the
 * item's name and its icon image from the item's resource.
 */
package app.adapter.item

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taldevio.ccghn.llloop.nmnmkj.NamedResource

class NavAdapter: BaseQuickAdapter<NamedResource, BaseViewHolder>(R.layout.item_new_home_nav) {
    override fun convert(holder: BaseViewHolder, item: NamedResource) {
        holder.setText(R.id.item_nav_new_name, item.name)
        // item.resource must be a drawable resource id.
        holder.setImageResource(R.id.item_nav_new_icon, item.resource)
    }
}
