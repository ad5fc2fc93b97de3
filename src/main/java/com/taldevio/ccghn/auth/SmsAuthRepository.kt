package com.taldevio.ccghn.auth

import com.core.base.ui.BaseViewModel
import com.tools.model.LoginResponse
import com.shared.model.result.Result
import data.source.remote.api.AuthApi
import uc74cub9f9uc2dcuc74cuacc4.ub9f9ub9f9uc2dcuc2dcuc2dcuacc4ub9f9.uacc4ub9f9ub9f9uacc4ub9f9ub9f9uacc4uacc4ub9f9
import ub9f9uc74cuacc4uc2dcuc74cuc74cuacc4uacc4uc2dc.uacc4ub9f9ub9f9ub9f9ub9f9uc2dcuc74c.uc2dcuc74cuc74cuacc4uacc4ub9f9
import ub9f9uc74cuacc4uc2dcuc74cuc74cuacc4uacc4uc2dc.uacc4ub9f9ub9f9ub9f9ub9f9uc2dcuc74c.uc74cuc2dcub9f9uc74cuc74cub9f9uc2dcuacc4uc2dc

/**
 * Each getSMS or login call publishes its outcome to exactly one holder: the payload on success,
 * or the exception message on failure.
 */
class SmsAuthRepository(
    private val api: AuthApi
) : BaseViewModel() {

    /**
     * Typed Any, so whatever requestSms returns on success is forwarded without a cast.
     */
    private val _sendResult = uacc4ub9f9ub9f9uacc4ub9f9ub9f9uacc4uacc4ub9f9<Any>()
    val sendResult: uacc4ub9f9ub9f9uacc4ub9f9ub9f9uacc4uacc4ub9f9<Any> get() = _sendResult


    private val _loginResult = uacc4ub9f9ub9f9uacc4ub9f9ub9f9uacc4uacc4ub9f9<LoginResponse>()
    val loginResult: uacc4ub9f9ub9f9uacc4ub9f9ub9f9uacc4uacc4ub9f9<LoginResponse> get() = _loginResult


    /**
     * Shared by both calls, so a message here alone does not tell whether sending the code or
     * logging in failed.
     */
    private val _errorMessage = uacc4ub9f9ub9f9uacc4ub9f9ub9f9uacc4uacc4ub9f9<String>()
    val errorMessage: uacc4ub9f9ub9f9uacc4ub9f9ub9f9uacc4uacc4ub9f9<String> get() = _errorMessage


    fun getSMS(
        headers: Map<String, Any>,
        phone: String,
        from: String
    ) = request {
        // The request itself runs on a background dispatcher
        val result = uc2dcuc74cuc74cuacc4uacc4ub9f9.맹계맹계맹맹맹(uc74cuc2dcub9f9uc74cuc74cub9f9uc2dcuacc4uc2dc.맹맹음계시시맹음시계()) {
            api.requestSms(headers, phone, from)
        }

        when (result) {
            is Result.Success -> {
                _sendResult.맹계맹맹음음맹(result.data)
            }

            is Result.Error -> {
                _errorMessage.맹계맹맹음음맹(result.exception.message)
            }
        }
    }

    fun login(
        map: Map<String, Any>,
        phone: String,
        code: String
    ) = request {
        // The request itself runs on a background dispatcher
        val result = uc2dcuc74cuc74cuacc4uacc4ub9f9.맹계맹계맹맹맹(uc74cuc2dcub9f9uc74cuc74cub9f9uc2dcuacc4uc2dc.맹맹음계시시맹음시계()) {
            api.login(map, phone, code)
        }

        when (result) {
            is Result.Success -> {
                // Unlike the SMS path, the payload is cast here. A success carrying anything but a
                // LoginResponse throws ClassCastException inside the request block rather than
                // taking the Error branch.
                _loginResult.맹계맹맹음음맹(result.data as LoginResponse)
            }

            is Result.Error -> {
                _errorMessage.맹계맹맹음음맹(result.exception.message)
            }
        }
    }
}
