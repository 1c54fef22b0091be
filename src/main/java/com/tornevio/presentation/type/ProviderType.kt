/*
 * fromName matches the exact, case-sensitive entry name, and any other name returns null.
 */
package com.tornevio.presentation.type

enum class ProviderType {
    TORNEVIO;

    companion object {
        fun fromName(name: String): ProviderType? {
            return entries.find { it.name == name }
        }
    }
}
