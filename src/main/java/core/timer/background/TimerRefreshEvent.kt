package core.timer.background

/**
 * Posted when the countdown's screen should read the timer state again.
 */
object TimerRefreshEvent
