/*
 * Converts UnauthenticatedRenewTokenRequest to and from a flat JSON object with four required
 * string keys: accessToken, refreshToken, deviceId and capabilitiesVersion. fromJson collects each
 * value into its own nullable local as the keys arrive in any order, then checks after the object
 * closes that all four were seen. toJson writes the four keys in one fixed order. A single string
 * adapter serves every field in both directions.
 */
package com.salesforce.android.smi.network.internal.dto.request.unauthenticated

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Parses 'UnauthenticatedRenewTokenRequest'
 */
class UnauthenticatedRenewTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnauthenticatedRenewTokenRequest>() {

    /**
     * The position of each name is the index selectName returns, and the when branches below rely
     * on it, so the list and the branches must be reordered together.
     */
    private val options = JsonReader.Options.of(
        "accessToken",
        "refreshToken",
        "deviceId",
        "capabilitiesVersion"
    )

    /**
     * The name argument is the first field's, but this one instance reads and writes all four
     * strings.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "accessToken")

    override fun fromJson(reader: JsonReader): UnauthenticatedRenewTokenRequest {
        var accessToken: String? = null
        var refreshToken: String? = null
        var deviceId: String? = null
        var capabilitiesVersion: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for any of the four keys throws unexpectedNull, and the error
                // names that key.
                0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "accessToken",
                    "accessToken",
                    reader
                )
                1 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "refreshToken",
                    "refreshToken",
                    reader
                )
                2 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "deviceId",
                    "deviceId",
                    reader
                )
                3 -> capabilitiesVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "capabilitiesVersion",
                    "capabilitiesVersion",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped: the name is consumed first, since selectName left
                    // it pending, and then its value is skipped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing keys are checked in argument order, so the first absent one is reported. For
        // example, {"accessToken":"a","refreshToken":"r"} throws missingProperty for deviceId, and
        // capabilitiesVersion is never reached.
        return UnauthenticatedRenewTokenRequest(
            accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
            refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refreshToken", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            capabilitiesVersion = capabilitiesVersion
                ?: throw Util.missingProperty("capabilitiesVersion", "capabilitiesVersion", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UnauthenticatedRenewTokenRequest?) {
        if (value_ == null) {
            // Null input is rejected here rather than written as JSON null; nullSafe() is the way
            // to allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The output key order is fixed and does not depend on the order the keys had when they
        // were read.
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value_.refreshToken)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("capabilitiesVersion")
        stringAdapter.toJson(writer, value_.capabilitiesVersion)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"UnauthenticatedRenewTokenRequest"})"
}
