package core.util.common

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /**
     * The distribution channel named by the manifest's UMENG_CHANNEL meta-data, or "official".
     */
    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: "official"
    }
}
