/*
 * Lists the device's images and passes the tapped one on to another screen. photoPaths reads file
 * paths from MediaStore, newest first. The grid adapter shows them four to a row, and the same
 * list is indexed by position when a thumbnail is tapped. open chooses the next screen by the
 * "contentType" extra. A type of 0 goes to photo translation with a one-photo SelectedPhotos. Any
 * other type goes to the cartoon result screen with the path and that same type.
 */
package com.taldevio.ccghn.llllff.ggghjh

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.PhotoItem
import app.gallery.adapter.ThumbnailAdapter
import app.util.core.PermissionUtil
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.taldevio.ccghn.llllff.cartoon.CartoonResultActivity
import com.taldevio.ccghn.loooui.PhotoTranslateActivity
import com.taldevio.ccghn.loooui.llllhh.SelectedPhotos
import core.util.common.StatusBarHelper

/**
 * The photo picker: the device's photos, newest first, in a grid. The picked photo goes on to the
 * cartoon result screen of the photo tool that opened the picker ("contentType"), or, when the
 * drawer opened it without one, to photo translation.
 */
class YOUAST : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_photo_picker

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById<LinearLayout>(R.id.ll_picker_top)!!)
        findViewById<ImageView>(R.id.iv_picker_back)!!.setOnClickListener { finish() }
        // The grid is built inside the callback that requestPermissions takes for the storage
        // permissions, so the image query runs only there.
        PermissionUtil.requestPermissions(this, true, PermissionUtil.getStoragePermissions(), 2) {
            val contentType = intent.getIntExtra("contentType", 0)
            val photos = photoPaths()
            val adapter = ThumbnailAdapter(this, photos.map { PhotoItem(it) }, contentType)
            adapter.setOnItemChildClickListener { _, _, position ->
                adapter.clearChecked()
                adapter.setChecked(position, true)
                adapter.notifyDataSetChanged()
                open(photos[position], contentType)
            }
            val grid = findViewById<RecyclerView>(R.id.rv_photos)!!
            grid.layoutManager = GridLayoutManager(this, 4)
            grid.adapter = adapter
        }
    }

    private fun photoPaths(): List<String> {
        val paths = ArrayList<String>()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use {
            // Column 0 is DATA, the only column projected. A null cursor from query skips this
            // block and leaves the list empty.
            while (it.moveToNext()) paths.add(it.getString(0))
        }
        return paths
    }

    private fun open(path: String, contentType: Int) {
        val intent = if (contentType == 0) {
            // Translation starts from any language into English, as PhotoTranslateActivity shows.
            Intent(this, PhotoTranslateActivity::class.java)
                .putExtra("photos", SelectedPhotos(arrayListOf(path)))
                .putExtra("from", "auto").putExtra("to", "en")
                .putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
        } else {
            // The path goes as "imageUri", and contentType is passed on unchanged, so the result
            // screen gets the same tool type the picker was opened with.
            Intent(this, CartoonResultActivity::class.java).putExtra("imageUri", path).putExtra("contentType", contentType)
        }
        startActivity(intent)
    }
}
