// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, refused by the registries): asks the
// system for runtime permissions through a headless fragment and emits one Permission per name.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class Permission(val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Unlike RxPermissions, the system request goes out at this call rather than on subscription.
     * Permissions already held are emitted ahead of the missing ones, not in the order asked.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        val held = Observable.fromIterable(permissions.filter { it !in missing }.map { Permission(true, false) })
        if (missing.isEmpty()) return held
        val fragment = RequestFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "rx_permissions").commitNow()
        fragment.requestPermissions(missing.toTypedArray(), 1)
        return held.concatWith(fragment.results)
    }

    class RequestFragment : Fragment() {
        val results: PublishSubject<Permission> = PublishSubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            permissions.forEachIndexed { i, name ->
                val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
                results.onNext(Permission(granted, !granted && shouldShowRequestPermissionRationale(name)))
            }
            results.onComplete()
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
    }
}
