/*
 * Converts AttachmentsFormat values to and from JSON objects with the keys "text", "attachments"
 * and "attachmentType". Each field is handled by its own child adapter, which the Moshi instance
 * supplies once at construction. Reading collects fields into locals and records in a bitmask
 * whether attachmentType appeared. It then builds the object either through the plain constructor
 * or through a cached reflective constructor that fills in defaults. Writing always emits all
 * three names in that fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.AttachmentType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter.
 */
public class StaticContentFormat_AttachmentsFormatJsonAdapter(moshi: Moshi) :
    JsonAdapter<StaticContentFormat.AttachmentsFormat>() {
    /**
     * The order of names sets the indexes that selectName returns: 0 text, 1 attachments, 2
     * attachmentType. Reordering them without changing the when branches would assign fields
     * wrongly.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "attachments",
            "attachmentType")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "text")

    /**
     * Built from a parameterized List<FileAsset> type so that the element type is known when the
     * adapter is resolved.
     */
    private val listOfFileAssetAdapter: JsonAdapter<List<FileAsset>> =
        moshi.adapter<List<FileAsset>>(Types.newParameterizedType(List::class.java,
            FileAsset::class.java), emptySet(), "attachments")

    private val attachmentTypeAdapter: JsonAdapter<AttachmentType> =
        moshi.adapter<AttachmentType>(AttachmentType::class.java, emptySet(), "attachmentType")

    /**
     * Caches the reflective constructor lookup. If two threads race, they only repeat the lookup
     * and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<StaticContentFormat.AttachmentsFormat>? = null

    public override fun fromJson(reader: JsonReader): StaticContentFormat.AttachmentsFormat {
        var text: String? = null
        var attachments: List<FileAsset>? = null
        var attachmentType: AttachmentType? = null
        // All bits start set. Only bit 2 (attachmentType) is ever cleared, which marks that
        // argument as supplied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // text
                    text = nullableStringAdapter.fromJson(reader)
                }
                // An explicit JSON null for attachments fails here with unexpectedNull. An absent
                // key fails later with missingProperty.
                1 -> {
                    // attachments
                    attachments = listOfFileAssetAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("attachments", "attachments", reader)
                }
                2 -> {
                    // attachmentType
                    attachmentType = attachmentTypeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("attachmentType", "attachmentType", reader)
                    // $mask = $mask and (1 shl 2).inv()
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with attachmentType present, mask0 becomes -5 (0xfffffffb) and this branch
        // runs. If it was absent, mask0 stays -1 and the else branch lets the constructor use
        // attachmentType's default.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return StaticContentFormat.AttachmentsFormat(
                text = text,
                attachments = attachments ?: throw Util.missingProperty("attachments",
                        "attachments", reader),
                attachmentType = attachmentType as AttachmentType
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION")
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                localConstructor =
                        StaticContentFormat.AttachmentsFormat::class.java.getDeclaredConstructor(
                    String::class.java, List::class.java, AttachmentType::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Arguments follow the declared parameter order, then the bitmask, then a null marker
            // whose only job is to match this constructor's signature.
            return localConstructor.newInstance(
                text,
                attachments ?: throw Util.missingProperty("attachments", "attachments", reader),
                attachmentType,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; wrap the adapter with nullSafe to allow
     * nulls.
     */
    public override fun toJson(writer: JsonWriter, value: StaticContentFormat.AttachmentsFormat?):
            Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("attachments")
        listOfFileAssetAdapter.toJson(writer, value.attachments)
        writer.name("attachmentType")
        attachmentTypeAdapter.toJson(writer, value.attachmentType)
        writer.endObject()
    }

    /**
     * The capacity of 59 is the exact length: 21 characters of prefix, 37 of class name and 1
     * closing parenthesis.
     */
    public override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(").append("StaticContentFormat.AttachmentsFormat")
                .append(')')
    }
}
