/*
 * Pairs each link kind with an English and a German address, NONE carrying empty strings for both.
 */
package com.tornevio.domain.type

enum class Links(val en: String, val de: String) {
    HELP("https://www.carhire.example/help", "https://www.carhire-de.example/hilfe"),
    TERMS("https://www.carhire.example/termsandconditions", "https://www.carhire-de.example/agb"),
    DATA_PROTECTION("https://www.carhire.example/dataprotection", "https://www.carhire-de.example/datenschutz"),
    NONE("", "")
}
