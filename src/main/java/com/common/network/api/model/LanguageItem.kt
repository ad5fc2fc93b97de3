package com.common.network.api.model

/**
 * A language offered for translation: its name as shown and its code as sent.
 */
data class LanguageItem(val name: String, val code: String)
