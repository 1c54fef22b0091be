/*
 * Converts PreChatConfiguration to and from JSON by hand with Moshi. Reading matches key names
 * against a prebuilt options table and hands each list to one shared List<PreChatField> adapter.
 * The object is built only after the whole JSON object is consumed. Writing emits both lists in a
 * fixed order, and both keys are required and non-null.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter to convert between JSON and [PreChatConfiguration]
 */
class PreChatConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<PreChatConfiguration>() {

    /**
     * The index order here drives the when branches in fromJson, where 0 is formFields and 1 is
     * hiddenFormFields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("formFields", "hiddenFormFields")

    /**
     * One adapter serves both lists, and the trailing name is used only in Moshi error messages.
     */
    private val listOfPreChatFieldAdapter: JsonAdapter<List<PreChatField>> =
        moshi.adapter(
            Types.newParameterizedType(MutableList::class.java, PreChatField::class.java),
            emptySet(), "formFields"
        )

    /**
     * Convert the provided [JsonReader] to a [PreChatConfiguration] instance
     */
    override fun fromJson(reader: JsonReader): PreChatConfiguration {

        // These stay null until their key is read, so a null after the loop means that key was
        // absent.
        var formFields: List<PreChatField>? = null
        var hiddenFormFields: List<PreChatField>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName does not consume an unmatched name, so both the name and its
                    // value are skipped to stay aligned.
                    reader.skipValue()
                }
                // An explicit JSON null throws here, while a repeated key simply overwrites the
                // earlier list.
                0 -> formFields = listOfPreChatFieldAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formFields", "formFields", reader)
                1 -> hiddenFormFields = listOfPreChatFieldAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hiddenFormFields", "hiddenFormFields", reader)
            }
        }
        reader.endObject()

        // A key that was never seen throws a missing-property error, so for example
        // {"formFields":[]} fails on hiddenFormFields.
        return PreChatConfiguration(
            formFields = formFields ?: throw Util.missingProperty("formFields", "formFields", reader),
            hiddenFormFields = hiddenFormFields ?: throw Util.missingProperty("hiddenFormFields", "hiddenFormFields", reader))
    }

    /**
     * Convert from [PreChatConfiguration] instance to [JsonWriter]
     */
    override fun toJson(writer: JsonWriter, configuration: PreChatConfiguration?) {
        // A null value is refused rather than written as JSON null, and callers who want JSON null
        // must wrap the adapter with nullSafe().
        if (configuration == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        configuration.let {
            writer.beginObject()

            writer.name("formFields")
            listOfPreChatFieldAdapter.toJson(writer, it.formFields)

            writer.name("hiddenFormFields")
            listOfPreChatFieldAdapter.toJson(writer, it.hiddenFormFields)

            writer.endObject()
        }
    }

    /**
     * Formatted to show the name of the adapted class
     */
    override fun toString(): String {
        val sb = StringBuilder(42);
        sb.append("GeneratedJsonAdapter").append('(').append("PreChatConfiguration").append(')');
        return sb.toString();
    }
}
