package com.music.model

/**
 * One page of the online songs: each has its title, singer, length in seconds, listen count and
 * the url of its file.
 */
class SongListResponse(val code: Int, val message: String, val data: ArrayList<Data>) {
    class Data(val title: String, val singer: String, val duration: Int, val listencount: String, val url: String)
}
