/*
 * Maps FormFormat.InputsFormat to and from a JSON object with formTitle, message, sections and
 * images. fromJson tracks in the bitmask mask0 whether images was present and then picks one of
 * two ways to build the object. When images was read, it calls the plain constructor. Otherwise it
 * calls, through reflection, the constructor that takes a defaults mask, so the class's own
 * default for images applies. The three other keys are required and non-null. toJson always writes
 * all four keys in order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormFormat_InputsFormatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormFormat.InputsFormat>() {
    /**
     * The indices 0 to 3 returned by selectName follow this order and match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("formTitle", "message",
            "sections", "images")

    /**
     * Shared by formTitle and message, since both hold a DefaultTitleItem.
     */
    private val defaultTitleItemAdapter: JsonAdapter<TitleItem.DefaultTitleItem> =
            moshi.adapter(TitleItem.DefaultTitleItem::class.java, emptySet(), "formTitle")

    private val listOfInputSectionAdapter: JsonAdapter<List<InputSection>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, InputSection::class.java),
            emptySet(), "sections")

    /**
     * Nullable, so "images": null is accepted and is not treated as an error.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "images")

    /**
     * Looked up on first use and cached. Concurrent first calls may each do the lookup, and the
     * last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<FormFormat.InputsFormat>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("FormFormat.InputsFormat").append(')')
    }

    override fun fromJson(reader: JsonReader): FormFormat.InputsFormat {
        var formTitle: TitleItem.DefaultTitleItem? = null
        var message: TitleItem.DefaultTitleItem? = null
        var sections: List<InputSection>? = null
        var images: List<String>? = null
        // Starts with all bits set, meaning every parameter with a default is absent. Bit 3 (value
        // 8) stands for images, the fourth constructor parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> formTitle = defaultTitleItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formTitle", "formTitle", reader)
                1 -> message = defaultTitleItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                2 -> sections = listOfInputSectionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sections", "sections", reader)
                // Clearing bit 3 turns -1 into 0xfffffff7 even when the value read is null, so an
                // explicit null is passed through and the default is not used.
                3 -> {
                    images = nullableListOfStringAdapter.fromJson(reader)
                    // Mark 'images' as present so its default is not applied.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"formTitle":{…},"message":{…},"sections":[]} leaves mask0 at -1 and takes the
        // reflective path; adding "images":null or "images":[] takes this direct path.
        if (mask0 == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FormFormat.InputsFormat(
                    formTitle = formTitle ?: throw Util.missingProperty("formTitle", "formTitle",
                            reader),
                    message = message ?: throw Util.missingProperty("message", "message", reader),
                    sections = sections ?: throw Util.missingProperty("sections", "sections",
                            reader),
                    images = images
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor so the default for the
            // missing 'images' is applied
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    FormFormat.InputsFormat::class.java.getDeclaredConstructor(TitleItem.DefaultTitleItem::class.java, TitleItem.DefaultTitleItem::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter types: four properties, then the mask with
            // bit 3 set so images gets its default, then null for the marker. Required keys that
            // are absent still throw first.
            return localConstructor.newInstance(
                    formTitle ?: throw Util.missingProperty("formTitle", "formTitle", reader),
                    message ?: throw Util.missingProperty("message", "message", reader),
                    sections ?: throw Util.missingProperty("sections", "sections", reader),
                    images,
                    mask0,
                    null) // DefaultConstructorMarker
        }
    }

    /**
     * A null value throws; use nullSafe() to write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: FormFormat.InputsFormat?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("formTitle")
        defaultTitleItemAdapter.toJson(writer, value.formTitle)
        writer.name("message")
        defaultTitleItemAdapter.toJson(writer, value.message)
        writer.name("sections")
        listOfInputSectionAdapter.toJson(writer, value.sections)
        // Written even when images is null, using the nullable adapter, so no exception is thrown
        // for it.
        writer.name("images")
        nullableListOfStringAdapter.toJson(writer, value.images)
        writer.endObject()
    }
}
