/*
 * Exposes a Success value as nullable data and chains Result-returning steps that run only on
 * Success, passing other states through.
 */
package com.salesforce.android.smi.common.api

val <T> Result<T>.data: T?
    get() = (this as? Result.Success)?.data

fun <T, R> Result<T>.map(block: (T) -> Result<R>): Result<R> {
    return when (this) {
        is Result.Loading -> Result.Loading
        is Result.Empty -> Result.Empty
        is Result.Error -> Result.Error(this.exception)
        is Result.Success -> block(this.data)
    }
}
