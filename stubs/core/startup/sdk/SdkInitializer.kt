// Stand-in for the start-up of the third-party SDKs (ads and push) that the app initialises in its
// main process: none of them is available here, so nothing is started.
package core.startup.sdk

import android.app.Application

object SdkInitializer {
    @JvmStatic
    fun init(application: Application) {}
}
