/*
 * Reads and writes AuthenticatedTokenResponse as a JSON object with two required string keys, both
 * handled by one shared String adapter. fromJson accepts the keys in any order and ignores other
 * keys, and toJson writes accessToken before lastEventId.
 */
package com.salesforce.android.smi.network.internal.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuthenticatedTokenResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthenticatedTokenResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "lastEventId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accessToken")
    /**
     * Both fields must be present and non-null. {"accessToken":"t"} throws a missing-property
     * error for lastEventId after the object closes, while "lastEventId":null throws as soon as it
     * is read.
     */
    override fun fromJson(reader: JsonReader): AuthenticatedTokenResponse {
        var accessToken: String? = null
        var lastEventId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Consuming both the name and its value leaves the reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> accessToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("accessToken", "accessToken", reader)
                1 -> lastEventId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lastEventId", "lastEventId", reader)
            }
        }
        reader.endObject()
        return AuthenticatedTokenResponse(
            accessToken = accessToken ?: throw Util.missingProperty("accessToken",  "accessToken", reader),
            lastEventId = lastEventId ?: throw Util.missingProperty("lastEventId", "lastEventId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, response: AuthenticatedTokenResponse?) {
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, response.accessToken)
        writer.name("lastEventId")
        stringAdapter.toJson(writer, response.lastEventId)
        writer.endObject()
    }

    /**
     * The capacity of 48 is 21 characters for "GeneratedJsonAdapter(", plus 26 for the class name,
     * plus 1 for ")".
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("AuthenticatedTokenResponse").append(')')
    }
}
