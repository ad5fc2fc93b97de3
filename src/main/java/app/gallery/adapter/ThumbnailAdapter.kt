/*
 * Binds PhotoItem rows in one of three layouts, chosen by item type. Select rows load the item's
 * image with Glide, plus a check mark whose state is read from one of two position-keyed maps;
 * viewMode decides which map. Unselect rows collapse a frame to zero height, and the third type
 * binds nothing. Callers set check states by adapter position and clear both maps with
 * clearChecked. None of these methods notifies the adapter, so callers must refresh the affected
 * rows themselves.
 */
package app.gallery.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import app.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The list is copied with toMutableList, so later changes to the caller's list do not reach the
 * adapter.
 */
class ThumbnailAdapter(context: Context, list: List<PhotoItem>, viewMode: Int) :
    BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder>(list.toMutableList()) {

    /**
     * Each item's itemType is matched against these values to pick the layout registered in init.
     */
    companion object {
        const val SELECT_THUMBNAIL = 1
        const val UNSELECT_THUMBNAIL = 2
        const val ANOTHER_SELECT_THUMBNAIL = 4
    }

    /**
     * The default 3 is replaced in init by the constructor argument. convert treats only 17
     * specially; every other value uses checkedPositions.
     */
    var viewMode = 3

    // Check states used when viewMode is not 17
    val checkedPositions = mutableMapOf<Int, Boolean>()

    // Check states used when viewMode is 17
    val altCheckedPositions = mutableMapOf<Int, Boolean>()

    init {
        addItemType(SELECT_THUMBNAIL, R.layout.settings_menu_item)
        addItemType(UNSELECT_THUMBNAIL, R.layout.item_gallery)
        addItemType(ANOTHER_SELECT_THUMBNAIL, R.layout.settings_menu_item_alt)
        // Clicks on menu_icon and menu_title are reported to the adapter's child click listener.
        addChildClickViewIds(R.id.menu_icon)
        addChildClickViewIds(R.id.menu_title)
        this.viewMode = viewMode
    }

    /**
     * Entries are keyed by position, not by item, so inserting or removing items does not shift
     * them.
     */
    fun setAltChecked(position: Int, isChecked: Boolean) {
        altCheckedPositions[position] = isChecked
    }

    fun setChecked(position: Int, isChecked: Boolean) {
        checkedPositions[position] = isChecked
    }

    /**
     * After rebinding, every select row shows the unchecked mark.
     */
    fun clearChecked() {
        checkedPositions.clear()
        altCheckedPositions.clear()
    }

    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, item: PhotoItem) {
        when (helper.itemViewType) {
            SELECT_THUMBNAIL -> {
                // The same drawable serves as both placeholder and error image, so a failed load
                // looks like one still pending.
                val options = RequestOptions().centerCrop()
                    .placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img)
                Glide.with(context)
                    .load(item.imageUrl)
                    .apply(options)
                    .into(helper.getView<ImageView>(R.id.menu_icon))
                val imageView = helper.getView<ImageView>(R.id.selectmark)
                when (viewMode) {
                    17 -> {
                        // An empty map means no row is checked, so the lookup is skipped.
                        if (altCheckedPositions.isEmpty()) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_false))
                                .into(imageView)
                        } else {
                            // The loop body ignores the current entry and repeats the same lookup
                            // for this row. With 3 entries the mark is loaded 3 times, but the
                            // final image is the same as after one lookup.
                            altCheckedPositions.forEach {
                                if (altCheckedPositions.containsKey(helper.adapterPosition)) {
                                    // The key was just confirmed, and the map holds non-null
                                    // Booleans, so the !! below cannot throw.
                                    val isChecked = altCheckedPositions[helper.adapterPosition]
                                    if (isChecked!!) {
                                        Glide.with(context)
                                            .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_true))
                                            .into(imageView)
                                    } else {
                                        Glide.with(context)
                                            .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_false))
                                            .into(imageView)
                                    }
                                } else {
                                    // A position missing from a non-empty map counts as unchecked:
                                    // with {0=true}, row 2 shows the false mark.
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_false))
                                        .into(imageView)
                                }
                            }
                        }
                    }
                    else -> {
                        // Same lookup as the 17 branch, but it reads checkedPositions.
                        if (checkedPositions.isEmpty()) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_false))
                                .into(imageView)
                        } else {
                            checkedPositions.forEach {
                                if (checkedPositions.containsKey(helper.adapterPosition)) {
                                    val isChecked = checkedPositions[helper.adapterPosition]
                                    if (isChecked!!) {
                                        Glide.with(context)
                                            .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_true))
                                            .into(imageView)
                                    } else {
                                        Glide.with(context)
                                            .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_false))
                                            .into(imageView)
                                    }
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.ic_thumb_check_false))
                                        .into(imageView)
                                }
                            }
                        }
                    }
                }
            }
            UNSELECT_THUMBNAIL -> {
                val view = helper.getView<FrameLayout>(R.id.extern_share_view)
                // Reassigning layoutParams after setting the height to 0 makes the view lay out
                // again, so the frame takes no space.
                view.layoutParams.also {
                    it.height = 0
                    view.layoutParams = it
                }
            }
            ANOTHER_SELECT_THUMBNAIL -> {
            }
        }
    }
}
