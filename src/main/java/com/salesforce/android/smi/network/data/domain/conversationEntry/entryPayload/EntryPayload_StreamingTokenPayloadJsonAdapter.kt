/*
 * Reads and writes EntryPayload.StreamingTokenPayload as a JSON object with the keys id,
 * streamingToken and entryType, each handled by an adapter obtained from the v_2 given at
 * construction. fromJson collects the three values in local holders as keys arrive in any order,
 * then checks that id and streamingToken were seen before calling the constructor. entryType, when
 * present, is set on the new object afterwards. toJson writes the same three keys in a fixed
 * order, delegating each value to its adapter.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken.StreamingToken
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import pn.c_2
import java.lang.reflect.Constructor

// <Generated-Code>
/**
 * [JsonAdapter] for [EntryPayload.StreamingTokenPayload].
 */
public class EntryPayload_StreamingTokenPayloadJsonAdapter(moshi: v_2) : h_2<EntryPayload.StreamingTokenPayload>() {
    /**
     * Branch numbers in fromJson follow this list: 0 is id, 1 is streamingToken, 2 is entryType;
     * the two must change together.
     */
    private val options: m_2.a_2 = m_2.a_2.a("id", "streamingToken", "entryType")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "id")
    /**
     * The nested StreamingToken value is parsed and written entirely by this adapter, so its shape
     * is defined wherever that type's adapter is.
     */
    private val streamingTokenAdapter: h_2<StreamingToken> = moshi.f(StreamingToken::class.java, emptySet(), "streamingToken")
    private val conversationEntryTypeAdapter: h_2<ConversationEntryType> = moshi.f(ConversationEntryType::class.java, emptySet(), "entryType")

    @Volatile
    private var constructorRef: Constructor<EntryPayload.StreamingTokenPayload>? = null

    public override fun toString(): String {
        // 56 matches the final length: 21 for the prefix, 34 for the class name, 1 for the
        // parenthesis.
        return buildString(56) {
            append("GeneratedJsonAdapter(")
            append("EntryPayload.StreamingTokenPayload")
            append(')') 
        }
    }

    public override fun fromJson(reader: m_2): EntryPayload.StreamingTokenPayload {
        reader.b()
        // A holder still null after the loop means its key was absent; a key present with a JSON
        // null throws inside its branch through c_2.x.
        var itEntryType: ConversationEntryType? = null
        var itId: String? = null
        var streamingToken: StreamingToken? = null
        @Suppress("MoveVariableDeclarationIntoWhen") while (reader.j()) {
            when(reader.H(options)) {
                -1 -> { // Unknown property
                    // Unrecognised keys are skipped together with their values, so they never
                    // reach the payload.
                    reader.T()
                    reader.Y()
                }

                0 -> {
                    itId = stringAdapter.fromJson(reader)
                    if (itId == null) {
                        throw c_2.x("id", "id", reader)
                    }
                }

                1 -> {
                    // If the key appears twice, the later value replaces the earlier one.
                    streamingToken = streamingTokenAdapter.fromJson(reader)
                    if (streamingToken == null) {
                        throw c_2.x("streamingToken", "streamingToken", reader)
                    }
                }

                2 -> {
                    itEntryType = conversationEntryTypeAdapter.fromJson(reader)
                    if (itEntryType == null) {
                        throw c_2.x("entryType", "entryType", reader)
                    }
                }
            }
        }

        reader.e()
        // Absence of a required key is detected only here, after the whole object has been
        // consumed, and is reported through c_2.o.
        if (itId == null) {
            throw c_2.o("id", "id", reader)
        }
        if (streamingToken == null) {
            throw c_2.o("streamingToken", "streamingToken", reader)
        }
        val result: EntryPayload.StreamingTokenPayload = EntryPayload.StreamingTokenPayload(id = itId, streamingToken =
                streamingToken)
        // entryType stays at whatever the constructor set unless the input supplied one.
        itEntryType?.let { result.entryType = itEntryType }

        return result
    }

    public override fun toJson(writer: s_2, it: EntryPayload.StreamingTokenPayload?) {
        // Refuses a null payload instead of writing a JSON null.
        if(null == it) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.d()
        writer.q("id")
        stringAdapter.toJson(writer, it.id)
        writer.q("streamingToken")
        streamingTokenAdapter.toJson(writer, it.streamingToken)
        // Written on every call, so output always includes entryType even when the input lacked
        // it.
        writer.q("entryType")
        conversationEntryTypeAdapter.toJson(writer, it.entryType)
        writer.k()
    }
}
// </Generated-Code>
