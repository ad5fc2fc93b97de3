// Stand-in for the banner ad the screens show at their foot (the ad SDK is not rebuilt here): it
// shows nothing and leaves the container empty.
package com.app.ext

import android.view.ViewGroup

fun showBanner(container: ViewGroup?) {
}
