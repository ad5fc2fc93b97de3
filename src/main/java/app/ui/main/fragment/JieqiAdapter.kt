package app.ui.main.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.eerrdgg.djhhs.SolarTerm

/**
 * The year's solar terms, one row each with its name and date; the tapped row stands out.
 */
class JieqiAdapter : BaseQuickAdapter<SolarTerm, BaseViewHolder>(R.layout.item_solar_term) {

    fun setData(terms: MutableList<SolarTerm>) = setList(terms)

    override fun convert(holder: BaseViewHolder, item: SolarTerm) {
        holder.setText(R.id.tv_solar_name, item.name)
        holder.setText(R.id.tv_solar_date, item.date)
        holder.itemView.isSelected = item.selector
    }
}
