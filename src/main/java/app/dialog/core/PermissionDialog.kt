package app.dialog.core

import android.content.Context
import common.ui.dialog.ConfirmDialog

/**
 * Tells the user, before the system asks, why the app needs the camera (type 1) or storage
 * (type 2); confirming hands on to the callback, which makes the request.
 */
class PermissionDialog(context: Context, type: Int) : ConfirmDialog(
    context, "权限申请",
    if (type == 1) "拍照需要使用相机权限，请在接下来的系统弹窗中允许" else "选择和保存照片需要使用存储权限，请在接下来的系统弹窗中允许"
) {
    abstract class Callback : OnConfirmListener

    fun setCallback(callback: Callback) = setOnConfirmListener(callback)
}
