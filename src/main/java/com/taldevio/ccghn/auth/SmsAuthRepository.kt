/*
 * Requests an SMS code and then logs in with a phone number through the remote data source, each
 * call running in a coroutine started by launch with the network work on the IO dispatcher. A
 * success goes to sendResult or loginResult. A failure from either call posts its exception
 * message to the one shared errorMessage stream, so observers get both calls' errors there.
 */
package com.taldevio.ccghn.auth

import com.obmeren.translate.base.BaseViewModel
import com.tools.model.LoginResponse
import com.shared.model.result.Result
import app.remote.RemoteDataSource
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class SmsAuthRepository(
    private val api: RemoteDataSource
) : BaseViewModel() {

    /**
     * Typed Any, so whatever getSMS returns on success is forwarded without a cast.
     */
    private val _sendResult = MutableLiveData<Any>()
    val sendResult: MutableLiveData<Any> get() = _sendResult


    private val _loginResult = MutableLiveData<LoginResponse>()
    val loginResult: MutableLiveData<LoginResponse> get() = _loginResult


    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: MutableLiveData<String> get() = _errorMessage


    fun getSMS(
        headers: Map<String, Any>,
        phone: String,
        from: String
    ) = launch {
        // The request itself runs on a background dispatcher
        val result = withContext(Dispatchers.IO) {
            // toMutableMap hands the API a new mutable copy, so the caller's headers map is not
            // the one passed on.
            api.getSMS(headers.toMutableMap(), phone, from)
        }

        when (result) {
            is Result.Success -> {
                // postValue lets any thread deliver the value, but several quick posts may reach
                // observers as only the last one.
                _sendResult.postValue(result.data)
            }

            is Result.Error -> {
                _errorMessage.postValue(result.exception.message)
            }
        }
    }

    fun login(
        map: Map<String, Any>,
        phone: String,
        code: String
    ) = launch {
        // The request itself runs on a background dispatcher
        val result = withContext(Dispatchers.IO) {
            // The same copy is made here, so the caller's map is not the one passed on.
            api.login(map.toMutableMap(), phone, code)
        }

        when (result) {
            is Result.Success -> {
                _loginResult.postValue(result.data)
            }

            is Result.Error -> {
                // This is the same errorMessage that getSMS posts to.
                _errorMessage.postValue(result.exception.message)
            }
        }
    }
}
