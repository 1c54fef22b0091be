/*
 * Supported app locales, each tying codes to a display-name string resource.
 */
package com.tornevio.core.locale

import com.tornevio.R

enum class LocaleEnum(val code: String, val language: String, val titleResId: Int) {
    EN("en", "en", R.string.english),
    DE("de", "de", R.string.german);

    companion object {
        /**
         * Null or unmatched languages fall back to EN, e.g. "fr" gives EN.
         */
        fun fromLanguage(language: String?): LocaleEnum = values().firstOrNull { it.language == language } ?: EN
    }
}
