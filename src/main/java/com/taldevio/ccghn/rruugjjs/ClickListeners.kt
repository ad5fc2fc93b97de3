package com.taldevio.ccghn.rruugjjs

// The timer screen's listeners under the names it binds: each is the class that does that work.
internal typealias StartClickListener = ConfirmCallback
internal typealias SelectedTimeClickListener = MyTimerCallback
internal typealias HideCustomTimerClickListener = ShowCustomTimerClickListener
