/*
 * Converts Message.StaticContentMessage to and from a six-field JSON object with Moshi. Writing
 * emits every field in a fixed order through delegate adapters that are built once from the Moshi
 * instance. Reading accepts the fields by name in any order and records in a bitmask which
 * optional constructor arguments appeared. It then builds the message through either its normal
 * constructor or a cached reflective defaults constructor. isNewMessagingSession is not a
 * constructor argument, so it is assigned to the finished object afterwards.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Message_StaticContentMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<Message.StaticContentMessage>() {
    /**
     * The position of each name here is the index that selectName returns in fromJson, so
     * reordering this list would send values to the wrong branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "inReplyToMessageId",
            "staticContent", "channelAddressIdentifier", "routingAttributes", "isNewMessagingSession")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "inReplyToMessageId")

    /**
     * The JSON key is staticContent, but the Kotlin property is content.
     */
    private val staticContentFormatAdapter: JsonAdapter<StaticContentFormat> =
            moshi.adapter(StaticContentFormat::class.java, emptySet(), "content")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "routingAttributes")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isNewMessagingSession")

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("Message.StaticContentMessage").append(')')
    }

    /**
     * Holds the defaults constructor after its first reflective lookup. Concurrent first calls may
     * each look it up, and the last write is the one kept.
     */
    @Volatile
    private var constructorRef: Constructor<Message.StaticContentMessage>? = null

    override fun toJson(writer: JsonWriter, value: Message.StaticContentMessage?) {
        if (value == null) {
            // A null message is rejected here rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("inReplyToMessageId")
        nullableStringAdapter.toJson(writer, value.inReplyToMessageId)
        writer.name("staticContent")
        staticContentFormatAdapter.toJson(writer, value.content)
        writer.name("channelAddressIdentifier")
        nullableStringAdapter.toJson(writer, value.channelAddressIdentifier)
        writer.name("routingAttributes")
        nullableMapOfStringAnyAdapter.toJson(writer, value.routingAttributes)
        writer.name("isNewMessagingSession")
        nullableBooleanAdapter.toJson(writer, value.isNewMessagingSession)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Message.StaticContentMessage {
        reader.beginObject()
        // Each bit left set marks a constructor parameter that falls back to its default value
        var mask0 = -1
        var id: String? = null
        var inReplyToMessageId: String? = null
        var staticContent: StaticContentFormat? = null
        var channelAddressIdentifier: String? = null
        var routingAttributes: Map<String, Any?>? = null
        var isNewMessagingSession: Boolean? = null
        // Tells an absent isNewMessagingSession key apart from one that is present with a null
        // value. Only a present key overwrites the property.
        var shouldAddIsNewMessagingSession = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // id
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)

                // inReplyToMessageId
                1 -> {
                    inReplyToMessageId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1, the second constructor parameter, so the parsed value replaces
                    // the default even when that value is null.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                // staticContent
                2 -> {
                    staticContent = staticContentFormatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                            "staticContent", reader)
                }
                // channelAddressIdentifier
                3 -> {
                    channelAddressIdentifier = nullableStringAdapter.fromJson(reader)
                    // Clears bit 4. Bit 3 belongs to the Message parameter, which is never read
                    // from JSON and so keeps its default.
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                // routingAttributes
                4 -> {
                    routingAttributes = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Clears bit 5, the routingAttributes parameter.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                // isNewMessagingSession
                5 -> {
                    isNewMessagingSession = nullableBooleanAdapter.fromJson(reader)
                    shouldAddIsNewMessagingSession = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown key and its value are both consumed, so extra fields do not fail
                    // the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The mask equals this value only when bits 1, 4 and 5 are all cleared, meaning every
        // optional argument came from the JSON. For example, without routingAttributes the mask is
        // 0xffffffed, so the reflective path runs and bit 5 makes the constructor use its default.
        val base = if (mask0 == 0xffffffcd.toInt()) {
            Message.StaticContentMessage(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                inReplyToMessageId = inReplyToMessageId,
                content = staticContent ?: throw Util.missingProperty("content", "staticContent", reader),
                channelAddressIdentifier = channelAddressIdentifier,
                routingAttributes = routingAttributes
            )
        } else {
            // The looked-up signature is the six declared parameters, then an int mask, then the
            // marker type.
            val localConstructor: Constructor<Message.StaticContentMessage> = this.constructorRef
                    ?: Message.StaticContentMessage::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, StaticContentFormat::class.java,
                    Message::class.java, String::class.java, Map::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Message is passed as null with its mask bit still set, so its default applies. The
            // trailing null fills the marker slot.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                inReplyToMessageId,
                staticContent ?: throw Util.missingProperty("content", "staticContent", reader),
                null,
                channelAddressIdentifier,
                routingAttributes,
                mask0,
                null
            )
        }

        // When the key was present, the parsed value is applied even if it is null.
        if (shouldAddIsNewMessagingSession) {
            base.isNewMessagingSession = isNewMessagingSession
        }
        return base
    }
}
