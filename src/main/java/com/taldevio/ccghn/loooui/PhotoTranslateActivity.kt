/*
 * Shows a captured photo, uploads it for translation and displays the translated image the server
 * returns as Base64. Translation always starts in showResultView, which is called when the screen
 * opens, after a photo comes back from another screen and after a new language pair is picked. It
 * resets the buttons to the scanning state, compresses the first photo with Luban, then fetches an
 * access token and posts the request through the view model on an IO coroutine. startObserve
 * receives the response, decodes it into translatedBitmap and shows it. After that, tapping the
 * image switches between the original and the translated picture, and saving writes the bitmap to
 * shared storage. Views are looked up through findViewCached, and translateJob holds only the
 * countdown that hides the switch hint.
 */
package com.taldevio.ccghn.loooui

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.obmeren.translate.TranslationViewModel
import com.taldevio.ccghn.llkdfg.BaseVmActivity
import com.taldevio.ccghn.loooui.llllhh.SelectedPhotos
import com.common.network.api.model.TranslationResponse
import com.gm.alarm.cutesound.R
import common.base.ui.view.LanguageDialog
import common.ui.dialog.ConfirmDialog
import app.util.core.PermissionUtil
import app.network.data.ApiClient
import com.widget.click.ClickBinder
import core.util.common.StatusBarHelper
import com.base.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * The view model comes from createViewModel through Koin and is read by the observers, the
 * language dialog and the upload coroutine.
 */
class PhotoTranslateActivity : BaseVmActivity<TranslationViewModel>() {
    private var exitDialog: ConfirmDialog? = null
    /**
     * Holds the hint-hiding countdown, not the network call; it is disposed before each new
     * countdown, when a new photo arrives and in onDestroy.
     */
    private var translateJob: Disposable? = null
    private var retakeDialog: ConfirmDialog? = null
    /**
     * Only read in the save callback; nothing shown here sets it, so the save branch runs whenever
     * a result exists.
     */
    private var isRetaken: Boolean = false
    private var photoList: SelectedPhotos? = null
    /**
     * Created on first use by findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set from the response and cleared to an empty string while loading; together with a non-null
     * translatedBitmap it decides whether saving and image toggling do anything.
     */
    private var pasteImageBase64: String? = null
    private var translatedBitmap: Bitmap? = null
    private var languageDialog: LanguageDialog? = null
    /**
     * These four defaults last only until initView reads the intent, where a missing extra becomes
     * the text "null" through toString().
     */
    private var fromLang: String = "auto"
    private var toLang: String = "en"
    private var fromText: String = "自动检测"
    private var toText: String = "英语"
    //设置视图模式
    private var viewMode = 1

    /**
     * A result with request code 600 and result code 601 carries a SelectedPhotos under "photos".
     * Its first path replaces the current first path, and the photo is shown and uploaded again.
     * Any exception in here is caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val result = data.getParcelableExtra<Parcelable>("photos") as SelectedPhotos
                // The replacement runs before result.paths is checked, so an empty or null list
                // throws here and the catch leaves the screen as it was.
                photoList!!.paths!![0] = result.paths!![0]
                if (result.paths != null) {
                    if (result.paths!!.size > 0) {
                        val current = photoList
                        if (current != null) {
                            Glide.with(this).load(current.paths!![0])
                                .into(findViewCached(R.id.iv_translation_content) as ImageView)
                            // The new photo shows the original, so the pending countdown is
                            // stopped and the hint is hidden at once.
                            translateJob?.dispose()
                            (findViewCached(R.id.tv_qh) as TextView).text = "点击图片切换原图"
                            (findViewCached(R.id.tv_qh) as TextView).visibility = View.GONE
                            showResultView()
                        }
                    }
                }
            }
            // A return from the settings screen is recognised by PermissionUtil's own request
            // code and handed back to it.
            if (requestCode == PermissionUtil.getRequestCode()) {
                // The empty lambda means nothing extra happens on return from settings.
                PermissionUtil.onSettingsResult { }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Back never finishes directly; it asks for confirmation first.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops doOnComplete from touching views after the activity is destroyed.
        translateJob?.dispose()
    }

    /**
     * The media-type string has no slash, so OkHttp's toMediaTypeOrNull gives null and the part
     * goes out without a Content-Type. The form field is named params and carries the file's own
     * name.
     */
    fun createImagePart(file: File, params: String): MultipartBody.Part {
        val requestBody = RequestBody.create("File".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(params, file.name, requestBody)
    }

    /**
     * The caller must make sure translatedBitmap is non-null. The file is named after the current
     * millisecond time.
     */
    fun saveTranslatedImage() {
        val filePath = LanguageDialog.createFile(this, "${System.currentTimeMillis()}.jpg")
        val bitmap = translatedBitmap!!
        if (saveBitmapToFile(bitmap, filePath)) {
            val uri = ContentValues().apply {
                put(MediaStore.Images.Media.DATA, filePath.absolutePath)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            }
            // The new row records the file path and JPEG type. The !! throws if the provider
            // returns null, before the scan broadcast is sent.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri)!!
            val mediaIntent = Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" + filePath.absolutePath)
            )
            sendBroadcast(mediaIntent)
        }
        // The result code and finish happen even when writing the file failed.
        setResult(999, Intent())
        finish()
    }

    /**
     * The dialog is built once and reused; confirming finishes the activity.
     */
    private fun showNoTextDialog() {
        if (exitDialog == null) {
            exitDialog =
                ConfirmDialog(this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确")
        }
        exitDialog!!.show()
        exitDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
    }

    /**
     * Wires all buttons and reads the launch extras. If photos were passed, it shows the first one
     * and starts translating at once.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val top = findViewCached(R.id.rl_top) as RelativeLayout
        StatusBarHelper.setTopPadding(this, top)
        val close = findViewCached(R.id.iv_close) as ImageView
        val btnBack = findViewCached(R.id.iv_back) as ImageView
        close.setOnClickListener {
            confirmExit()
        }
        btnBack.setOnClickListener { confirmExit() }
        close.setOnClickListener { confirmExit() }
        val intent = intent
        if (intent != null) {
            // SelectedPhotos arrives under "photos", and the language codes and labels under
            // "from", "to", "fromTxt" and "toTxt".
            photoList = intent.getParcelableExtra("photos")
            intent.getIntExtra("contentType", 0)
            fromLang = intent.getStringExtra("from").toString()
            toLang = intent.getStringExtra("to").toString()
            fromText = intent.getStringExtra("fromTxt").toString()
            toText = intent.getStringExtra("toTxt").toString()
            (findViewCached(R.id.tv_form) as TextView).text = fromText
            (findViewCached(R.id.tv_to) as TextView).text = toText
        }
        // Opening the screen with a photo starts the upload right away.
        val listData = photoList
        if (listData != null) {
            Glide.with(this).load(listData.paths!![0])
                .into(findViewCached(R.id.iv_translation_content) as ImageView)
            showResultView()
        }
        // The retake button shares retakeDialog with confirmExit, and both confirm actions simply
        // finish the activity.
        ClickBinder.bind(findViewCached(R.id.tv_agin_shoot) as TextView,
            object : ClickBinder.Callback {
                override fun onClick() {
                    if (retakeDialog == null) {
                        retakeDialog = ConfirmDialog(
                            this@PhotoTranslateActivity,
                            "重拍替换",
                            "重拍替换将删除当前图片，确定重拍吗？"
                        )
                    }
                    retakeDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm() {
                            finish()
                        }
                    })
                    retakeDialog!!.show()
                    // The title and body are set again after show because confirmExit writes its
                    // own text into the same dialog.
                    retakeDialog!!.setTitleText("重拍替换")
                    retakeDialog!!.setContentText("重拍替换将删除当前图片，确定重拍吗？")
                }
            })
        ClickBinder.bind(findViewCached(R.id.tv_save) as TextView,
            object : ClickBinder.Callback {
                override fun onClick() {
                    // Asks for storage permissions with request code 2; the trailing lambda is the
                    // action PermissionUtil runs for this request.
                    PermissionUtil.requestPermissions(
                        this@PhotoTranslateActivity,
                        true,
                        PermissionUtil.getStoragePermissions(),
                        2
                    ) {
                        val pasteImg = pasteImageBase64
                        // Without a decoded result the no-text dialog is shown instead, and
                        // confirming it closes the screen.
                        if (!pasteImg.isNullOrEmpty() && translatedBitmap != null) {
                            if (!isRetaken) {
                                callSaveCurrentImage()
                            }
                        } else {
                            showNoTextDialog()
                        }
                    }
                }
            })
        // Tapping the image does nothing until a translation exists. viewMode 1 means the
        // translated bitmap is shown, so a tap loads the original through Glide and sets mode 0;
        // the next tap puts the bitmap back and sets mode 1.
        ClickBinder.bind(findViewCached(R.id.iv_translation_content) as ImageView,
            object : ClickBinder.Callback {
                override fun onClick() {
                    val pasteImg = pasteImageBase64
                    if (!pasteImg.isNullOrEmpty() && translatedBitmap != null) {
                        if (viewMode == 1) {
                            photoList?.let {
                                Glide.with(this@PhotoTranslateActivity).load(it.paths!![0])
                                    .into(findViewCached(R.id.iv_translation_content) as ImageView)
                            }
                            viewMode = 0
                        } else {
                            (findViewCached(R.id.iv_translation_content) as ImageView)
                                .setImageBitmap(translatedBitmap)
                            viewMode = 1
                        }
                        translateJob?.dispose()
                        switchViewMode(viewMode)
                    }
                }
            })
        ClickBinder.bind(findViewCached(R.id.ly_translation) as RelativeLayout,
            object : ClickBinder.Callback {
                override fun onClick() {
                    // The dialog is built once with the view model. Picking a pair updates the
                    // codes and labels and calls showResultView, which uploads the same photo
                    // again with the new languages.
                    if (languageDialog == null) {
                        languageDialog = LanguageDialog(this@PhotoTranslateActivity, viewModel)
                    }
                    languageDialog!!.showDialog(supportFragmentManager)
                    languageDialog!!.setOnLanguageSelectedListener(object :
                        LanguageDialog.OnLanguageSelectedListener {
                        override fun onLanguageSelected(
                            mfrom: String,
                            mto: String,
                            mfromTxt: String,
                            mtoTxt: String
                        ) {
                            fromLang = mfrom
                            toLang = mto
                            fromText = mfromTxt
                            toText = mtoTxt
                            (findViewCached(R.id.tv_form) as TextView).text = mfromTxt
                            (findViewCached(R.id.tv_to) as TextView).text = mtoTxt
                            showResultView()
                        }
                    })
                }
            })
    }

    /**
     * A thin wrapper, so the save callback has one place to call.
     */
    private fun callSaveCurrentImage() {
        saveTranslatedImage()
    }

    /**
     * The hint names what the next tap will show: in mode 1 it offers the original, otherwise the
     * translation.
     */
    private fun switchViewMode(index: Int) {
        viewMode = index
        (findViewCached(R.id.tv_qh) as TextView).visibility = View.VISIBLE
        if (viewMode == 1) {
            (findViewCached(R.id.tv_qh) as TextView).text = "点击图片切换原图"
        } else {
            (findViewCached(R.id.tv_qh) as TextView).text = "点击图片切换译图"
        }
        // Hide the hint once the short countdown completes; an earlier countdown is stopped first.
        translateJob?.dispose()
        // intervalRange(0, 4, 0, 1, SECONDS) emits 0, 1, 2 and 3 at zero to three seconds and
        // completes after the last one, so the hint disappears about three seconds after each
        // switch.
        translateJob = Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { }
            .doOnComplete {
                (findViewCached(R.id.tv_qh) as TextView).visibility = View.GONE
            }
            .subscribe()
    }

    /**
     * A non-empty pasteImg ends the scanning state: retake and save appear, close and the scanner
     * hide, and the decoded bitmap is shown in mode 1. An empty one changes nothing.
     */
    override fun startObserve() {
        val vm = viewModel
        vm.translation.observe(this, Observer<TranslationResponse> { response ->
            pasteImageBase64 = response.pasteImg
            val pasteImg = pasteImageBase64
            if (!pasteImg.isNullOrEmpty()) {
                (findViewCached(R.id.tv_agin_shoot) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.tv_save) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.iv_close) as ImageView).visibility = View.GONE
                (findViewCached(R.id.scanner_view) as ScannerView).visibility = View.GONE
                ToastUtil.show("翻译成功")
                val bs = Base64.decode(pasteImg, Base64.DEFAULT)
                // If the bytes cannot be decoded, decodeByteArray returns null, so saving and
                // toggling stay disabled even though the buttons are visible.
                translatedBitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                (findViewCached(R.id.iv_translation_content) as ImageView)
                    .setImageBitmap(translatedBitmap)
                switchViewMode(1)
            }
        })
        // A true loading value clears any result, restores the pre-result buttons and opens the
        // no-text dialog; false is ignored.
        vm.loading.observe(this, Observer<Boolean> { b ->
            if (b) {
                translatedBitmap = null
                pasteImageBase64 = ""
                (findViewCached(R.id.tv_agin_shoot) as TextView).visibility = View.GONE
                (findViewCached(R.id.tv_save) as TextView).visibility = View.GONE
                (findViewCached(R.id.iv_close) as ImageView).visibility = View.VISIBLE
                showNoTextDialog()
            }
        })
    }

    /**
     * Resolved through Koin's getViewModel for this activity.
     */
    override fun createViewModel(): TranslationViewModel {
        return getViewModel(clazz = TranslationViewModel::class)
    }

    /**
     * Wraps each plain form value (from, to, v, paste) as a multipart/form-data body.
     */
    fun createTextPart(obj: String): RequestBody {
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), obj)
    }

    /**
     * Uses the same dialog as the retake button, so its title and text are set after every show.
     */
    private fun confirmExit() {
        if (retakeDialog == null) {
            retakeDialog = ConfirmDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        retakeDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        retakeDialog!!.show()
        retakeDialog!!.setTitleText("提示")
        retakeDialog!!.setContentText("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * JPEG at quality 100, and use closes the stream. The result is true whenever no exception is
     * thrown; a missing path is logged, and other IO errors just return false.
     */
    fun saveBitmapToFile(bm: Bitmap, file: File): Boolean {
        try {
            FileOutputStream(file).use { fos ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
        }
        return false
    }

    /**
     * Puts the screen back in the scanning state and starts the upload. photoList and its paths
     * must be non-null, or the !! calls throw.
     */
    private fun showResultView() {
        (findViewCached(R.id.tv_agin_shoot) as TextView).visibility = View.GONE
        (findViewCached(R.id.tv_save) as TextView).visibility = View.GONE
        (findViewCached(R.id.iv_close) as ImageView).visibility = View.VISIBLE
        (findViewCached(R.id.scanner_view) as ScannerView).setText("")
        (findViewCached(R.id.scanner_view) as ScannerView).visibility = View.VISIBLE
        // Compress the photo first, then upload it for translation
        val builder = Luban.with(this)
        val photos = photoList!!
        val paths = photos.paths!!
        builder.load(paths[0])
        // Luban leaves files of 100 KB or less uncompressed.
        builder.ignoreBy(100)
        builder.setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onSuccess(file: File) {
                // Each upload gets its own scope that is not tied to the activity. Failures in the
                // token call or the request are swallowed, and the scanner stays visible.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // A token is fetched before every upload; a null or empty token skips the
                        // request silently.
                        val tokenResponse = ApiClient(1).create().getAccessToken()
                        val accessToken = tokenResponse.access_token
                        if (!accessToken.isNullOrEmpty()) {
                            val map = HashMap<String, RequestBody>()
                            map["from"] = createTextPart(fromLang)
                            map["to"] = createTextPart(toLang)
                            map["v"] = createTextPart("3")
                            map["paste"] = createTextPart("1")
                            viewModel.getTranslation(
                                tokenResponse.access_token,
                                map,
                                createImagePart(file, "image")
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // Compression failure is only logged; no request is sent and the scanning state
            // remains.
            override fun onError(e: Throwable) {
                Log.v("baiudorc", e.message.toString())
            }
        })
        // Starts compression asynchronously; results arrive in the listener above.
        builder.launch()
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_translate
    }

    /**
     * A null from the map, whether never looked up or a view that was not found, triggers a new
     * findViewById, so only views that were found are reused. Callers cast with as, so a missing
     * view throws there.
     */
    fun findViewCached(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![viewID]
        if (cachedView == null) {
            cachedView = findViewById(viewID)
            viewCache!![viewID] = cachedView
        }
        return cachedView
    }
}
