/*
 * Shows a picked photo and lets the user switch between the original and five cartoon styles,
 * fetching each style from a remote cartoon service at most once and keeping the result in memory.
 * The selected index (0 to 5) drives everything: tab clicks set it, refreshPreview either shows a
 * cached bitmap or calls generateCartoon, and decodeResultBitmap stores the reply in the slot for
 * that index. generateCartoon compresses the source file with Luban, Base64-encodes it and sends
 * it with a style key through CartoonRequest. Saving writes the current image to a file, registers
 * it for media scanning and closes the screen. On API 30 and above it first asks for all-files
 * access and resumes through onActivityResult.
 */
package com.taldevio.ccghn.llllff.cartoon

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.taldevio.ccghn.llkdfg.BaseActivity
import com.gm.alarm.cutesound.R

import java.io.File

import app.util.prefs.ActivityDispatcher
import core.tools.util.Base64Utils
import com.widget.click.ClickBinder
import core.tools.util.ImageUtils
import core.util.common.StatusBarHelper
import com.base.util.ToastUtil
import core.ui.main.components.CartoonCallback
import core.ui.main.components.CartoonRequest
import core.ui.main.components.FailedDialog
import core.ui.main.components.WaitDialog

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CartoonResultActivity : BaseActivity() {
    /**
     * bitmap1 to bitmap5 cache one generated result for each style index 1 to 5. Null means
     * nothing is cached yet, so the next refreshPreview for that index sends a new request.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null
    /**
     * Source image location from the intent. Glide uses it for display, ImageUtils.getFile for
     * compression, and ImageUtils.readBytes for the index-0 save.
     */
    var imageUri: String? = null
    var loadingDialog: WaitDialog? = null
    /**
     * 0 is the original image and 1 to 5 are cartoon styles. Every display, request and save
     * branch reads this value instead of taking an argument.
     */
    private var selectedType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        val layout = findViewById<RelativeLayout>(R.id.rl)
        StatusBarHelper.setTopPadding(this, layout)

        // Defaults to 1 when the extra is missing. It is forwarded as the first argument of
        // requestCartoon and exposed through getContentType.
        contentType = intent.getIntExtra("contentType",1)

        imageUri = intent?.getStringExtra("imageUri")
        // The source goes into both the main preview and the reference thumbnail; only the
        // thumbnail gets a placeholder.
        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture))
        Glide.with(this)
            .load(imageUri)
            .placeholder(R.mipmap.ic_picture_placeholder)
            .into(findViewById<ImageView>(R.id.iv_yuantu))
        selectedType = 0
        // Starts on index 0 so the one visible selection marker matches the original image already
        // loaded into the preview.
        updateSelectionViews()

        ClickBinder.bind(findViewById<TextView>(R.id.tv_save), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(this@CartoonResultActivity) {
                    // On API 30 and above the save runs only if access is already granted.
                    // Otherwise the callback is dropped and the save resumes from onActivityResult
                    // after the settings screen.
                    if (Build.VERSION.SDK_INT >= 30) {
                        requestStoragePermission {
                            saveImage()
                        }
                    } else {
                        saveImage()
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_yutu), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(this@CartoonResultActivity) {
                    // Each tab sets the index before refreshing, because refreshPreview and
                    // generateCartoon read selectedType. Mapping: rl_yutu 0, rl_rmf 1, rl_qtrmf 2,
                    // rl_qtgmf 3, rl_fgmh 4, rl_mengm 5.
                    setSelectedType(0)
                    refreshPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_rmf), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(this@CartoonResultActivity) {
                    setSelectedType(1)
                    refreshPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_qtrmf), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(this@CartoonResultActivity) {
                    setSelectedType(2)
                    refreshPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_qtgmf), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(this@CartoonResultActivity) {
                    setSelectedType(3)
                    refreshPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_fgmh), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(this@CartoonResultActivity) {
                    setSelectedType(4)
                    refreshPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_mengm), object : ClickBinder.Callback {
            override fun onClick() {
                ActivityDispatcher.dispatch(this@CartoonResultActivity) {
                    setSelectedType(5)
                    refreshPreview()
                }
            }
        })
    }

    fun setSelectedType(type:Int){
        selectedType = type
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 must stay equal to the default requestCode of requestStoragePermission, since this
        // is the only code handled here.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= 30) {
                // Re-checks access after returning from the settings screen. If it is still not
                // granted, a toast is shown and nothing is saved.
                if (!Environment.isExternalStorageManager()) {
                    ToastUtil.show("无法使用文件权限")
                } else {
                    saveImage()
                }
            }else{
                saveImage()
            }
        }
    }

    /**
     * When access is missing, the dialog's positive button opens the system all-files access
     * settings with the given request code, and the callback is never invoked on that path.
     */
    private fun requestStoragePermission(requestCode:Int = 1001,callback:(()->Unit)? = null) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder(this)
                    .setMessage("本程序需要您同意允许访问所有文件权限")
                    .setPositiveButton("确定"){ dialog, which ->
                        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        startActivityForResult(intent, requestCode)
                    }
                    .show()
            } else {
                callback?.invoke()
            }
        } else {
            callback?.invoke()
        }
    }
    /**
     * Example: choosing index 3 with bitmap3 null calls generateCartoon with "hkcartoon". If
     * bitmap3 is already set, it is displayed with no network call.
     */
    fun refreshPreview(){
        loadPlaceholder()
        when (selectedType) {
            0 -> {
                Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
            }
            1 -> {
                if (bitmap1 == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            2 -> {
                if (bitmap2 == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            3 -> {
                if (bitmap3 == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            4 -> {
                if (bitmap4 == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
            5 -> {
                if (bitmap5 == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
        }
    }
    fun generateCartoon() {
        // The wait dialog opens before any check, so every exit below, including the early return,
        // closes it through toggleLoadingDialog.
        showWaitDialog()
        // Turns the index into the style key sent to the service. Any index outside 1 to 5 gets an
        // empty key and returns early with the failure dialog.
        val type = when (selectedType) {
            1 -> "jpcartoon_head"
            2 -> "jpcartoon"
            3 -> "hkcartoon"
            4 -> "classic_cartoon"
            5 -> "tccartoon"
            else -> ""
        }
        if (type.isEmpty()) {
            toggleLoadingDialog(false)
            return
        }
        val luban = Luban.compress(
            this,
            ImageUtils.getFile(imageUri)
        )
        // compression gear
        luban.putGear(4)
        luban.launch(object : OnCompressListener {
            override fun onSuccess(file: File?) {
                // The compressed file's bytes are Base64-encoded for the request, and the
                // remaining arguments are passed as fixed values.
                val pic = ImageUtils.readBytes(file?.absolutePath)
                CartoonRequest().requestCartoon(contentType,
                    Base64Utils.encode(pic), "",
                    type, -1, "",object : CartoonCallback(){
                        override fun onSuccess(result: String?) {
                            // Callbacks switch to the UI thread before touching dialogs or views.
                            runOnUiThread{
                                // true only dismisses the wait dialog; false also shows a
                                // FailedDialog.
                                toggleLoadingDialog(true)
                                decodeResultBitmap(result)
                            }
                        }

                        override fun error() {
                            runOnUiThread{
                                toggleLoadingDialog(false)
                            }
                        }
                    })
            }

            override fun onStart() {}

            // A compression failure ends the same way as a service error, with the failure dialog
            // and the wait dialog dismissed.
            override fun onError(e: Throwable?) {
                runOnUiThread{
                    toggleLoadingDialog(false)
                }
            }

        })

    }

    /**
     * The slot is chosen by selectedType when the reply arrives, not when the request was sent.
     * For index 0 or any other value, nothing is stored or shown.
     */
    fun decodeResultBitmap(result: String?) {
        when (selectedType) {
            1 -> {
                bitmap1 = ImageUtils.toBitmap(Base64Utils.decode(result))
                Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture))
            }
            2 -> {
                bitmap2 = ImageUtils.toBitmap(Base64Utils.decode(result))
                Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture))
            }
            3 -> {
                bitmap3 = ImageUtils.toBitmap(Base64Utils.decode(result))
                Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture))
            }
            4 -> {
                bitmap4 = ImageUtils.toBitmap(Base64Utils.decode(result))
                Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture))
            }
            5 -> {
                bitmap5 = ImageUtils.toBitmap(Base64Utils.decode(result))
                Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * Index 0 re-reads the original bytes from imageUri and saves a copy with a media-scan
     * broadcast but no MediaStore insert. Indexes 1 to 5 go through saveBitmap.
     */
    fun saveImage(){
        when (selectedType) {
            0 -> {
                val bitmap = ImageUtils.toBitmap(ImageUtils.readBytes(imageUri))
                val pic = ImageUtils.saveBitmapFile(bitmap,this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$pic")))
                ToastUtil.show("保存完成")
                finish()
            }
            1 -> saveBitmap(bitmap1)
            2 -> saveBitmap(bitmap2)
            3 -> saveBitmap(bitmap3)
            4 -> saveBitmap(bitmap4)
            5 -> saveBitmap(bitmap5)
        }
    }
    /**
     * A null bitmap means that style was never generated, so a toast asks the user to regenerate
     * it. Otherwise the file is written, a JPEG MediaStore row pointing at its path is inserted, a
     * scan is broadcast and the screen finishes. Exceptions are caught, shown as a save-failure
     * toast, and the screen stays open.
     */
    fun saveBitmap(bitmap : Bitmap?){
        try {
            if (bitmap != null) {
                val pic = ImageUtils.saveBitmapFile(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, pic)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$pic")
                    )
                )
                ToastUtil.show("保存完成")
                finish()
            } else {
                ToastUtil.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.show("保存失败")
        }
    }

    /**
     * Runs at the start of every refreshPreview so the selection markers follow selectedType
     * before any image loads or request starts.
     */
    fun loadPlaceholder() {
        updateSelectionViews()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))
    }

    fun updateSelectionViews(){
        // Exactly one of the six markers is visible for an index from 0 to 5; any other value
        // hides them all.
        findViewById<View>(R.id.view_select_0).setVisibility(if (selectedType==0) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_1).setVisibility(if (selectedType==1) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_2).setVisibility(if (selectedType==2) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_3).setVisibility(if (selectedType==3) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_4).setVisibility(if (selectedType==4) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_5).setVisibility(if (selectedType==5) View.VISIBLE else View.GONE)
    }

    /**
     * Overwritten in initView from the intent before any request can read it.
     */
    private var contentType=1
    fun getContentType(): Int {
        return contentType
    }

    override fun initData() {}
    /**
     * One WaitDialog instance is created lazily and reused for every later request.
     */
    fun showWaitDialog() {
        if (loadingDialog == null) {
            loadingDialog = WaitDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * Each false call builds a new FailedDialog. In both cases the wait dialog is dismissed if it
     * is showing, and the call is harmless if it was never created.
     */
    fun toggleLoadingDialog(show: Boolean) {
        if (!show) {
            FailedDialog(
                this
            ).show()
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing()) {
                loadingDialog!!.dismiss()
            }
        }
    }

}
