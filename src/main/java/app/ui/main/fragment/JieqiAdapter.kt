package app.ui.main.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.eerrdgg.djhhs.list
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The year's solar terms, one row each with its name and date; the selected row stands out.
 */
class JieqiAdapter : BaseQuickAdapter<list, BaseViewHolder>(R.layout.item_solar_term) {

    val list: MutableList<list> get() = data

    /**
     * Shows [terms] (in date order) with the current one selected: the last that has begun by
     * today, or, before the year's first, the last of the list (冬至, which began last December).
     */
    fun setData(terms: MutableList<list>) {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val current = terms.indexOfLast { it.date <= today }.let { if (it < 0) terms.lastIndex else it }
        terms.forEachIndexed { index, term -> term.setSelector(index == current) }
        setList(terms)
    }

    override fun convert(holder: BaseViewHolder, item: list) {
        holder.setText(R.id.tv_solar_name, item.name)
        holder.setText(R.id.tv_solar_date, item.date)
        holder.itemView.isSelected = item.selector
    }
}
