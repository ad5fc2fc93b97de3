package app.permission.request

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks for runtime permissions and reports them as one result: granted when every one is.
 * Permissions already held are reported at once, without asking.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<PermissionResult> {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(PermissionResult(true))
        }
        val fragment = RequestFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "permission_request").commitNow()
        fragment.requestPermissions(permissions, 1)
        return fragment.result
    }

    /**
     * Receives the system's answer for the activity and removes itself.
     */
    class RequestFragment : Fragment() {
        val result: PublishSubject<PermissionResult> = PublishSubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            result.onNext(PermissionResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }))
            result.onComplete()
            requireFragmentManager().beginTransaction().remove(this).commit()
        }
    }
}

class PermissionResult(val granted: Boolean)
