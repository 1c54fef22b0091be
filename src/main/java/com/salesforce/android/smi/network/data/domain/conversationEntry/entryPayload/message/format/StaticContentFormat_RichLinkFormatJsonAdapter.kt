/*
 * Converts RichLinkFormat values to and from JSON objects with the keys "image", "linkItem" and
 * "text", delegating each field to a child adapter resolved at construction. While reading, a
 * bitmask records whether the "image" key appeared at all. After the object ends, the result is
 * built either directly or through a cached reflective constructor that applies the default for
 * image. Writing emits the three names in a fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.richLink.LinkItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter.
 */
public class StaticContentFormat_RichLinkFormatJsonAdapter(moshi: Moshi) :
    JsonAdapter<StaticContentFormat.RichLinkFormat>() {
    /**
     * Name order fixes the selectName indexes that the when branches depend on: 0 image, 1
     * linkItem, 2 text.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("image", "linkItem", "text")

    private val nullableRichLinkImageAdapter: JsonAdapter<FileAsset.ImageAsset.RichLinkImage?> =
        moshi.adapter<FileAsset.ImageAsset.RichLinkImage?>(FileAsset.ImageAsset.RichLinkImage::class.java,
            emptySet(), "image")

    private val linkItemAdapter: JsonAdapter<LinkItem> =
        moshi.adapter<LinkItem>(LinkItem::class.java, emptySet(), "linkItem")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "text")

    /**
     * Caches the reflective constructor so the lookup happens at most once per thread race, not
     * once per read.
     */
    @Volatile
    private var constructorRef: Constructor<StaticContentFormat.RichLinkFormat>? = null

    public override fun fromJson(reader: JsonReader): StaticContentFormat.RichLinkFormat {
        var image: FileAsset.ImageAsset.RichLinkImage? = null
        var linkItem: LinkItem? = null
        var text: String? = null
        // Only bit 0 (image) is ever cleared. It is cleared whenever the key appears, even when
        // its value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Example: {"image": null, "linkItem": {...}} clears bit 0, so image ends up null
                // through the direct constructor. Omitting "image" keeps mask0 at -1, and image's
                // default applies instead.
                0 -> {
                    // image
                    image = nullableRichLinkImageAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 0).inv()
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // linkItem is required. A JSON null throws unexpectedNull here, and a missing key
                // throws missingProperty when the object is built.
                1 -> {
                    // linkItem
                    linkItem = linkItemAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("linkItem", "linkItem", reader)
                }
                // text may be null or absent; both cases leave it null, and no mask bit tracks it.
                2 -> {
                    // text
                    text = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return StaticContentFormat.RichLinkFormat(
                image = image,
                linkItem = linkItem ?: throw Util.missingProperty("linkItem", "linkItem", reader),
                text = text
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION")
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                localConstructor =
                        StaticContentFormat.RichLinkFormat::class.java.getDeclaredConstructor(
                    FileAsset.ImageAsset.RichLinkImage::class.java, LinkItem::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Passes the parameters in declared order, followed by the bitmask and a null marker
            // that only selects the defaults-aware constructor.
            return localConstructor.newInstance(
                image,
                linkItem ?: throw Util.missingProperty("linkItem", "linkItem", reader),
                text,
                mask0,
                null
            )
        }
    }

    /**
     * Writing a null value throws; wrapping the adapter with nullSafe is needed to emit JSON null.
     */
    public override fun toJson(writer: JsonWriter, value: StaticContentFormat.RichLinkFormat?):
            Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("image")
        nullableRichLinkImageAdapter.toJson(writer, value.image)
        writer.name("linkItem")
        linkItemAdapter.toJson(writer, value.linkItem)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    /**
     * 56 is the exact length: 21 for the prefix, 34 for the class name and 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("StaticContentFormat.RichLinkFormat").append(')')
    }
}
