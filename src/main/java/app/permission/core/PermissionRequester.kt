package app.permission.core

import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/**
 * Asks the system for permissions on behalf of an activity and hands the answer on as one
 * [PermissionResult]. Permissions already held are answered at once, without asking.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<PermissionResult> =
        RxPermissions(activity).requestEach(*permissions).toList().map { answers ->
            val granted = answers.all { it.granted }
            PermissionResult(granted, !granted && answers.any { !it.granted && it.shouldShowRequestPermissionRationale })
        }.toObservable()
}

/**
 * The answer to a request: [granted] when every permission is held; else [denied] when the user
 * refused but may still be asked, and neither when the system no longer asks.
 */
class PermissionResult(val granted: Boolean, val denied: Boolean)
