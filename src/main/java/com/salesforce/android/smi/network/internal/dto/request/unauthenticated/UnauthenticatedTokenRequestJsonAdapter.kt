/*
 * Converts UnauthenticatedTokenRequest to and from a flat JSON object with four required string
 * keys: orgId, developerName, deviceId and capabilitiesVersion. fromJson stores each recognised
 * value in a nullable local and skips any other key. Only after the object closes does it require
 * all four and build the request. toJson writes the same four keys in a fixed order through one
 * shared string adapter.
 */
package com.salesforce.android.smi.network.internal.dto.request.unauthenticated

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Serializes 'UnauthenticatedTokenRequest'
 */
class UnauthenticatedTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnauthenticatedTokenRequest>() {

    /**
     * selectName returns the index of a matching name here (0 to 3), which picks the when branch,
     * or -1 for any unknown key.
     */
    private val options = JsonReader.Options.of(
        "orgId",
        "developerName",
        "deviceId",
        "capabilitiesVersion"
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "orgId")

    override fun fromJson(reader: JsonReader): UnauthenticatedTokenRequest {
        var orgId: String? = null
        var developerName: String? = null
        var deviceId: String? = null
        var capabilitiesVersion: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key seen twice keeps its last value, so {"orgId":"a","orgId":"b"} leaves orgId
                // as b. An explicit null throws at once.
                0 -> orgId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orgId", "orgId", reader)
                1 -> developerName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "developerName", "developerName", reader)
                2 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "deviceId", reader)
                3 -> capabilitiesVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "capabilitiesVersion", "capabilitiesVersion", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unmatched name is still unread after selectName, so it is consumed
                    // before its value is skipped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key that never appeared is still null here, and the first one in argument order
        // throws missingProperty.
        return UnauthenticatedTokenRequest(
            orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
            developerName = developerName ?: throw Util.missingProperty("developerName", "developerName", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            capabilitiesVersion = capabilitiesVersion
                ?: throw Util.missingProperty("capabilitiesVersion", "capabilitiesVersion", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UnauthenticatedTokenRequest?) {
        if (value_ == null) {
            // Passing null fails fast, since this adapter never writes a JSON null for the whole
            // object.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always emitted in the order orgId, developerName, deviceId,
        // capabilitiesVersion.
        writer.beginObject()
        writer.name("orgId")
        stringAdapter.toJson(writer, value_.orgId)
        writer.name("developerName")
        stringAdapter.toJson(writer, value_.developerName)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("capabilitiesVersion")
        stringAdapter.toJson(writer, value_.capabilitiesVersion)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"UnauthenticatedTokenRequest"})"
}
