package core.ui.main.components

import app.network.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One request of a photo tool to its server: the tool ([contentType]), the photo (Base64), a
 * second photo for the tools that merge two, the effect or style, an age and a hair style for
 * the tools that take them (-1 and "" where none). The answer reaches [callback] off the main
 * thread.
 */
class CartoonRequest {
    fun requestCartoon(
        contentType: Int, image: String, templateImage: String, type: String, age: Int, hairStyle: String,
        callback: CartoonCallback
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                ApiClient(1).create().requestCartoon(contentType, image, templateImage, type, age, hairStyle)
            } catch (e: Exception) {
                null
            }
            if (response?.code == 200 && !response.data.isNullOrEmpty()) {
                callback.onSuccess(response.data)
            } else {
                callback.error()
            }
        }
    }
}
