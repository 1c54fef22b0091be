/*
 * Converts CoreConfiguration to and from a JSON object keyed Url, OrganizationId and
 * DeveloperName. fromJson collects each field by option index, then builds the configuration after
 * the object closes. toJson writes the same three keys in that order.
 */
package com.salesforce.android.smi.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.net.URL

/**
 * A typeAdapter used to read a CoreConfiguration
 *
 * expects format with named properties:
 * - Url
 * - OrganizationId
 * - DeveloperName
 */
class CoreConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<CoreConfiguration>() {

    /**
     * selectName returns indices into this list, so the 0, 1 and 2 branches in fromJson rely on
     * this exact order.
     */
    private val options = JsonReader.Options.of(
        "Url",
        "OrganizationId",
        "DeveloperName"
    )

    private val serviceApiAdapter: JsonAdapter<URL> = moshi.adapter(URL::class.java,
        emptySet(), "serviceAPI")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "organizationId")

    /**
     * Keys may come in any order, and a repeated key overwrites the earlier value. An explicit
     * JSON null throws at once, while an absent key throws only after the whole object is read.
     */
    override fun fromJson(reader: JsonReader): CoreConfiguration {
        reader.beginObject()
        var serviceAPI: URL? = null
        var organizationId: String? = null
        var developerName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> serviceAPI = serviceApiAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("serviceAPI",
                        "Url", reader)
                1 -> organizationId = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("organizationId",
                        "OrganizationId", reader)
                2 -> developerName = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("developerName",
                        "DeveloperName", reader)
                -1 -> {
                    // An unmatched key yields -1, and both its name and value are skipped, so
                    // extra fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: an object holding only Url and OrganizationId arrives here with developerName
        // null and fails with a missing DeveloperName error.
        val result = CoreConfiguration(
            serviceAPI ?: throw Util.missingProperty("serviceAPI",
                "Url", reader),
            organizationId ?: throw Util.missingProperty("organizationId",
                "OrganizationId", reader),
            developerName ?: throw Util.missingProperty("developerName",
                "DeveloperName", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value_: CoreConfiguration?) {
        // Null is rejected instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Url")
        this.serviceApiAdapter.toJson(writer, value_.serviceAPI)
        writer.name("OrganizationId")
        this.stringAdapter.toJson(writer, value_.organizationId)
        writer.name("DeveloperName")
        this.stringAdapter.toJson(writer, value_.developerName)
        writer.endObject()
    }


    override fun toString(): String {
        // Capacity 39 equals the length of GeneratedJsonAdapter(CoreConfiguration).
        val builder = StringBuilder(39)
        builder.append("GeneratedJsonAdapter(").append("CoreConfiguration").append(')')
        return builder.toString()
    }
}
