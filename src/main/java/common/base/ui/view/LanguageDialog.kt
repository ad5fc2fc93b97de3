package common.base.ui.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentManager
import com.common.network.api.model.LanguageItem
import com.gm.alarm.cutesound.R
import com.obmeren.translate.TranslationViewModel
import java.io.File

/**
 * Picks the two languages of a photo translation from the view model's list: the photo's, which
 * may be left to detection, and the one to translate into.
 */
class LanguageDialog(activity: Activity, private val viewModel: TranslationViewModel) : AppCompatDialog(activity, R.style.DialogStyle) {

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(from: String, to: String, fromTxt: String, toTxt: String)
    }

    private var listener: OnLanguageSelectedListener? = null

    fun setOnLanguageSelectedListener(listener: OnLanguageSelectedListener) {
        this.listener = listener
    }

    fun showDialog(manager: FragmentManager) {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_language)
        viewModel.getTranslations()
        // The list's blank entries only pad it; detection can't be a translation's target.
        val sources = viewModel.languages.value.orEmpty().filter { it.code.isNotEmpty() }
        val targets = sources.filter { it.code != "auto" }
        val from = findViewById<NumberPicker>(R.id.np_from)!!
        val to = findViewById<NumberPicker>(R.id.np_to)!!
        fill(from, sources)
        fill(to, targets)
        findViewById<TextView>(R.id.tv_language_confirm)!!.setOnClickListener {
            dismiss()
            listener?.onLanguageSelected(sources[from.value].code, targets[to.value].code, sources[from.value].name, targets[to.value].name)
        }
    }

    private fun fill(picker: NumberPicker, languages: List<LanguageItem>) {
        picker.minValue = 0
        picker.maxValue = languages.size - 1
        picker.displayedValues = languages.map { it.name }.toTypedArray()
        picker.wrapSelectorWheel = false
    }

    companion object {
        /** A new file of that name in the pictures folder, where translated photos are saved. */
        @JvmStatic
        fun createFile(context: Context, name: String): File {
            val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            folder.mkdirs()
            return File(folder, name)
        }
    }
}
