package app.permission.core

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.util.core.PermissionUtil
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

/**
 * Asks the system for permissions on behalf of an activity and hands the answer on as one
 * [PermissionResult]. Permissions already held are answered at once, without asking.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<PermissionResult> {
        if (PermissionUtil.isGranted(permissions, activity)) {
            return Observable.just(PermissionResult(granted = true, denied = false))
        }
        val fragment = RequestFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.requestPermissions(permissions, 1)
        return fragment.result
    }

    /** A fragment without a view: the system hands it the user's answer. */
    class RequestFragment : Fragment() {
        val result: ReplaySubject<PermissionResult> = ReplaySubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            result.onNext(PermissionResult(granted, !granted && permissions.any { shouldShowRequestPermissionRationale(it) }))
            result.onComplete()
            requireFragmentManager().beginTransaction().remove(this).commit()
        }
    }
}

/**
 * The answer to a request: [granted] when every permission is held; else [denied] when the user
 * refused but may still be asked, and neither when the system no longer asks.
 */
class PermissionResult(val granted: Boolean, val denied: Boolean)
