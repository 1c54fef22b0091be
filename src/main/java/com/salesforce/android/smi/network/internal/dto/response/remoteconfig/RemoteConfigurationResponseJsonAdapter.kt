/*
 * Moshi adapter that maps RemoteConfigurationResponse to and from a JSON object with the keys
 * embeddedServiceConfig and timestamp. Each value is handled by a nested adapter that Moshi
 * supplies once, at construction. Reading collects both values and then calls the response
 * constructor, which stamps and patches the configuration. Writing emits both keys in a fixed
 * order.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

@Suppress("MemberVisibilityCanBePrivate", "CascadeIf")
class RemoteConfigurationResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteConfigurationResponse>() {
    /**
     * The order of names here sets the indices that selectName returns: 0 for
     * embeddedServiceConfig, 1 for timestamp, and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "embeddedServiceConfig",
            "timestamp",
        )

    private val remoteConfigurationAdapter: JsonAdapter<RemoteConfiguration> =
        moshi.adapter(
            RemoteConfiguration::class.java,
            emptySet(),
            "embeddedServiceConfig",
        )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "timestamp",
        )

    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. A JSON null
     * throws at once, while an absent key throws only after the object is closed.
     */
    override fun fromJson(reader: JsonReader): RemoteConfigurationResponse {
        var embeddedServiceConfigValue: RemoteConfiguration? = null
        var timestampValue: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> embeddedServiceConfigValue = remoteConfigurationAdapter.fromJson(reader)
                    ?: throw unexpectedNull("embeddedServiceConfig", "embeddedServiceConfig", reader)

                1 -> timestampValue = longAdapter.fromJson(reader)
                    ?: throw unexpectedNull("timestamp", "timestamp", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown key is consumed first and then its value, so the loop resumes at
                    // the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Building the response here runs its constructor logic, so the returned configuration
        // already carries the timestamp and the patched form fields.
        return RemoteConfigurationResponse(
            embeddedServiceConfig =
            embeddedServiceConfigValue
                ?: throw missingProperty("embeddedServiceConfig", "embeddedServiceConfig", reader),
            timestamp =
            timestampValue
                ?: throw missingProperty("timestamp", "timestamp", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: RemoteConfigurationResponse?,
    ) {
        // A null value is rejected rather than written as JSON null; callers that need null
        // support wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("embeddedServiceConfig")
        remoteConfigurationAdapter.toJson(writer, value.embeddedServiceConfig)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }

    /**
     * The capacity of 49 equals the length of "GeneratedJsonAdapter(" (21) plus the type name (27)
     * plus ")" (1).
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("RemoteConfigurationResponse").append(')')
    }
}
