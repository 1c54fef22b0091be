/*
 * Maps the token response JSON object to UnauthenticatedTokenResponse and back, with three
 * required string fields: accessToken, refreshToken and lastEventId. All three share one String
 * adapter. Reading collects values while scanning the keys, ignores unknown keys and builds the
 * result only after the object closes. So a null value fails at its key, and an absent key fails
 * at construction.
 */
package com.salesforce.android.smi.network.internal.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [UnauthenticatedTokenResponse].
 */
class UnauthenticatedTokenResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnauthenticatedTokenResponse>() {

    /**
     * Positions 0 to 2 in this list are the branch numbers in fromJson, so this order must stay in
     * step with the when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "accessToken",
        "refreshToken",
        "lastEventId"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "accessToken"
    )

    override fun fromJson(reader: JsonReader): UnauthenticatedTokenResponse {
        var accessToken: String? = null
        var refreshToken: String? = null
        var lastEventId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not listed in options; a key seen twice keeps its
            // last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    accessToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accessToken", "accessToken", reader)
                }

                1 -> {
                    refreshToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "refreshToken",
                            "refreshToken",
                            reader
                        )
                }

                2 -> {
                    lastEventId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lastEventId", "lastEventId", reader)
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in argument order, so a body holding only "lastEventId" reports
        // accessToken as missing first.
        return UnauthenticatedTokenResponse(
            accessToken = accessToken
                ?: throw Util.missingProperty("accessToken", "accessToken", reader),
            refreshToken = refreshToken
                ?: throw Util.missingProperty("refreshToken", "refreshToken", reader),
            lastEventId = lastEventId
                ?: throw Util.missingProperty("lastEventId", "lastEventId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UnauthenticatedTokenResponse?) {
        // A null response cannot be written here; callers must wrap the adapter with nullSafe() to
        // emit JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all three keys in the same order as options, using the names fromJson expects.
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.name("lastEventId")
        stringAdapter.toJson(writer, value.lastEventId)
        writer.endObject()
    }

    /**
     * Capacity 50 equals 21 prefix characters, plus 28 for the class name, plus 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(")
        append("UnauthenticatedTokenResponse")
        append(')')
    }
}
