package com.tools.model

/**
 * What the server answers to a login with the right SMS code.
 */
data class LoginResponse(val token: String)
