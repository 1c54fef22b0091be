package com.salesforce.android.smi.network.internal.adapters

import android.net.Uri
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Parse URI strings into an Uri type.
 */
internal class URIAdapter {

    /**
     * Moshi finds these annotated methods when the adapter is registered, mapping JSON strings to
     * Uri and back.
     */
    @FromJson
    fun fromJson(uri: String): Uri = Uri.parse(uri)

    @ToJson
    fun toJson(uri: Uri): String = uri.toString()

}
