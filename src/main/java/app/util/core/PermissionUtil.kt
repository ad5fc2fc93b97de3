package app.util.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.dialog.core.PermissionDialog
import app.permission.core.PermissionRequester
import app.ui.dialog.PermissionTipDialog
import com.base.util.ToastUtil

/**
 * The app's permission checks and requests.
 */
object PermissionUtil {
    private const val SETTINGS_REQUEST_CODE = 1002

    @JvmStatic
    fun getStoragePermissions(): Array<String> =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** The request code of a return from the settings page. */
    @JvmStatic
    fun getRequestCode(): Int = SETTINGS_REQUEST_CODE

    @JvmStatic
    fun isGranted(permissions: Array<out String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Tells the user where, in the settings page, storage is switched on (it opens nothing). */
    @JvmStatic
    fun showStorageHint(activity: Activity) {
        ToastUtil.show("请在【权限】中开启存储权限后重试")
    }

    /**
     * Runs [granted] once the permissions of [type] (see [PermissionChecker]) are held: at once if
     * they are, else after the system asked the user, with a [PermissionDialog] first when
     * [showTip]. A refusal offers the way to the settings page.
     */
    @JvmStatic
    fun requestPermissions(activity: FragmentActivity, showTip: Boolean, permissions: Array<String>, type: Int, granted: () -> Unit) {
        if (isGranted(permissions, activity)) {
            granted()
            return
        }
        val request = {
            PermissionRequester(activity).request(*permissions).subscribe {
                if (it.granted) granted() else PermissionTipDialog(activity, type).show()
            }
        }
        if (!showTip) {
            request()
            return
        }
        val dialog = PermissionDialog(activity, type)
        dialog.setCallback(object : PermissionDialog.Callback() {
            override fun onConfirm() {
                request()
            }
        })
        dialog.show()
    }

    /** Back from the settings page: carries on with [next]. */
    @JvmStatic
    fun onSettingsResult(next: () -> Unit) {
        next()
    }
}
