package app.util.core

import android.Manifest
import android.content.Context

/**
 * Whether the app holds the permissions of one kind: the camera (type 1) or storage (type 2).
 */
class PermissionChecker(private val context: Context, private val type: Int) {
    fun isGranted(): Boolean = PermissionUtil.isGranted(
        if (type == 1) arrayOf(Manifest.permission.CAMERA) else PermissionUtil.getStoragePermissions(), context
    )
}
