package com.app.ext

import android.content.Context
import app.util.core.PermissionUtil

/** The permissions that reading and writing shared storage asks for. */
fun storagePermissions(): Array<String> = PermissionUtil.getStoragePermissions()

fun Context.hasPermissions(vararg permissions: String): Boolean = PermissionUtil.isGranted(permissions, this)
