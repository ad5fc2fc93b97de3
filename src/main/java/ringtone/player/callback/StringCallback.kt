package ringtone.player.callback

/**
 * Single-method callback that hands back one status ("add_alarm" or "delete_alarm").
 */
interface StringCallback {
    fun onStatus(status: String)
}
