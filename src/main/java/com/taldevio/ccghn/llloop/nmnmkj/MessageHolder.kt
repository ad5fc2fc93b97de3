/*
 * Wraps one mutable message string; getInstance builds a new holder on every call.
 */
package com.taldevio.ccghn.llloop.nmnmkj

class MessageHolder(var message: String) {
    companion object {

        fun getInstance(message: String): MessageHolder {
            return MessageHolder(message)
        }
    }
}
