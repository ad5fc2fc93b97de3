package app.gallery.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A photo of the picker's grid: where it is, and the way the grid shows it (see ThumbnailAdapter).
 */
class PhotoItem(val imageUrl: String?, override val itemType: Int = ThumbnailAdapter.SELECT_THUMBNAIL) :
    MultiItemEntity
