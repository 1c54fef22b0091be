/*
 * Serialises EntryPayload.TypingStartedIndicatorPayload with the keys id, timestamp and entryType.
 * Three adapters are taken from the v_2 given to the constructor and reused for every call.
 * fromJson loops over the keys in input order, storing each known value in a nullable holder and
 * skipping the rest. After the loop it demands id and timestamp, constructs the payload from them
 * and copies entryType onto it only if one arrived. toJson writes id, timestamp and entryType in
 * that order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import pn.c_2

// <Generated-Code>
/**
 * [JsonAdapter] for [EntryPayload.TypingStartedIndicatorPayload].
 */
public class EntryPayload_TypingStartedIndicatorPayloadJsonAdapter(moshi: v_2) :
        h_2<EntryPayload.TypingStartedIndicatorPayload>() {
    /**
     * The list order sets the when branches below: id is 0, timestamp is 1, entryType is 2.
     */
    private val options: m_2.a_2 = m_2.a_2.a("id", "timestamp", "entryType")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "id")
    /**
     * The property name passed here is "timestamp", matching the JSON key rather than
     * startedTimestamp as in the other typing payload.
     */
    private val longAdapter: h_2<Long> = moshi.f(Long::class.java, emptySet(), "timestamp")
    private val conversationEntryTypeAdapter: h_2<ConversationEntryType> =
            moshi.f(ConversationEntryType::class.java, emptySet(), "entryType")

    /**
     * 64 is the exact length: 21 for the prefix, 42 for the class name, 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(64) {
        append("GeneratedJsonAdapter(")
        append("EntryPayload.TypingStartedIndicatorPayload")
        append(')')
    }

    public override fun fromJson(reader: m_2): EntryPayload.TypingStartedIndicatorPayload {
        reader.b()
        // Holders stay null until their key is read, which lets the checks after the loop tell a
        // missing key from a present one.
        var itEntryType: ConversationEntryType? = null
        var itId: String? = null
        var timestamp: Long? = null
        @Suppress("MoveVariableDeclarationIntoWhen")
        while (reader.j()) {
            when (reader.H(options)) {
                -1 -> { // Unknown property
                    // Any other key is skipped together with its value.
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
                    timestamp = longAdapter.fromJson(reader)
                    // A key present with a JSON null fails here through c_2.x instead of being
                    // treated as missing.
                    if (timestamp == null) {
                        throw c_2.x("timestamp", "timestamp", reader)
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

        // Missing required keys are reported here through c_2.o, once the whole object has been
        // read.
        if (itId == null) {
            throw c_2.o("id", "id", reader)
        }
        if (timestamp == null) {
            throw c_2.o("timestamp", "timestamp", reader)
        }

        val result: EntryPayload.TypingStartedIndicatorPayload =
                EntryPayload.TypingStartedIndicatorPayload(
                        id = itId,
                        timestamp = timestamp
                )

        // Runs only when entryType was read, so an input without it keeps the constructor's value.
        itEntryType?.let { result.entryType = itEntryType }

        return result
    }

    public override fun toJson(writer: s_2, it: EntryPayload.TypingStartedIndicatorPayload?) {
        // Null input throws at once; nothing is written.
        if (null == it) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.d()
        writer.q("id")
        stringAdapter.toJson(writer, it.id)
        writer.q("timestamp")
        longAdapter.toJson(writer, it.timestamp)
        // Always written, so every output carries entryType even when the input omitted it.
        writer.q("entryType")
        conversationEntryTypeAdapter.toJson(writer, it.entryType)
        writer.k()
    }
}
// </Generated-Code>
