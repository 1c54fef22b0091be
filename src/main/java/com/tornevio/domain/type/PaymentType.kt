/*
 * Payment methods, looked up by exact enum name; unknown or null names give null.
 */
package com.tornevio.domain.type

enum class PaymentType {
    STRIPE,
    COUNTER;

    companion object {
        fun fromName(name: String?): PaymentType? = values().firstOrNull { it.name == name }
    }
}
