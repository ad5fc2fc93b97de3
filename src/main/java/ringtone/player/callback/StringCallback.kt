package ringtone.player.callback

/**
 * Single-method callback that hands back one path string.
 */
interface StringCallback {
    fun onPath(str: String)
}
