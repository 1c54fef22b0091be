/*
 * Contact kinds keyed by string code; lookup returns NONE for "" and null for null or unknown
 * codes.
 */
package com.tornevio.domain.type

enum class ContactType(val type: String) {
    PHONE("PHONE"),
    SOCIAL("SOCIAL"),
    EMAIL("EMAIL"),
    NONE("");

    companion object {
        fun fromType(type: String?): ContactType? = ContactType.values().firstOrNull { it.type == type }
    }
}
