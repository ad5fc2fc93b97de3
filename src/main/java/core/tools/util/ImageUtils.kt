package core.tools.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import common.base.ui.view.LanguageDialog
import java.io.File

/**
 * Reading, decoding and saving the photo tools' images.
 */
object ImageUtils {
    @JvmStatic
    fun getFile(path: String?): File = File(path.orEmpty())

    @JvmStatic
    fun readBytes(path: String?): ByteArray = getFile(path).readBytes()

    /** The image the bytes hold, or null when they hold none. */
    @JvmStatic
    fun toBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Saves the image as a new JPEG in the pictures folder and gives its path. */
    @JvmStatic
    fun saveBitmapFile(bitmap: Bitmap?, context: Context): String {
        val file = LanguageDialog.createFile(context, "${context.packageName}_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
