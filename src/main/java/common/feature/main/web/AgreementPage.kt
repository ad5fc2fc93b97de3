/*
 * show starts the page with the asset name and the title as extras, and initView reads both back
 * when the page is built.
 */
package common.feature.main.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.llkdfg.BaseActivity

/**
 * Shows an agreement under its title: the text is the asset "<name>.txt".
 */
class AgreementPage : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_agreement

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_agreement_title)!!.text = intent.getStringExtra("title")
        // The name gets the .txt suffix here, and the whole asset is read into one string, with
        // the reader closed by use.
        findViewById<TextView>(R.id.tv_agreement_text)!!.text =
            assets.open(intent.getStringExtra("name") + ".txt").bufferedReader().use { it.readText() }
    }

    companion object {
        @JvmStatic
        fun show(activity: Activity, name: String, title: String) {
            activity.startActivity(Intent(activity, AgreementPage::class.java).putExtra("name", name).putExtra("title", title))
        }
    }
}
