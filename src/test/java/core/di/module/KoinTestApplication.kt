package core.di.module

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

// TEMPORARY, test-only: starts Koin as TimerApplication does, until TimerApplication starts here;
// then the tests use TimerApplication and this class goes.
class KoinTestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@KoinTestApplication)
            modules(appModule)
        }
    }
}
