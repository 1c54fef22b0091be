/*
 * Converts an EntryPayload.AcknowledgeDeliveryPayload to and from a JSON object with four named
 * fields: id, acknowledgedConversationEntryIdentifier, acknowledgementTimestamp and entryType. The
 * constructor builds three value adapters once from the moshi instance, and toJson and fromJson
 * share them; both String fields go through the same stringAdapter. fromJson stores each matched
 * value in a local variable and builds the payload only after the whole object is read, so the
 * order of keys in the input does not matter.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2

import ep.v0_2

import pn.c_2

class EntryPayload_AcknowledgeDeliveryPayloadJsonAdapter(moshi: v_2) : h_2<EntryPayload.AcknowledgeDeliveryPayload>() {
    /**
     * The when branches in fromJson rely on each name's position in this list, 0 for id through 3
     * for entryType, so adding or reordering names means changing those branches to match.
     */
    private val options: m_2.a_2 = m_2.a_2.a(
        "id",
        "acknowledgedConversationEntryIdentifier",
        "acknowledgementTimestamp",
        "entryType"
    )

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, v0_2.d(), "id")

    private val longAdapter: h_2<Long> = moshi.f(Long::class.javaPrimitiveType!!, v0_2.d(), "acknowledgementTimestamp")

    private val conversationEntryTypeAdapter: h_2<ConversationEntryType> = moshi.f(
        ConversationEntryType::class.java, v0_2.d(), "entryType")

    override fun toJson(writer: s_2, value_: EntryPayload.AcknowledgeDeliveryPayload?) {
        // A null payload is rejected before anything is written, so callers must null-check first
        // or wrap the adapter as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are written on every call, entryType included, so the output carries the
        // same keys that fromJson looks for.
        writer.d()
        writer.q("id")
        stringAdapter.toJson(writer, value_.id)
        writer.q("acknowledgedConversationEntryIdentifier")
        stringAdapter.toJson(writer, value_.acknowledgedConversationEntryIdentifier)
        writer.q("acknowledgementTimestamp")
        longAdapter.toJson(writer, value_.acknowledgementTimestamp)
        writer.q("entryType")
        conversationEntryTypeAdapter.toJson(writer, value_.entryType)
        writer.k()
    }

    override fun fromJson(reader: m_2): EntryPayload.AcknowledgeDeliveryPayload {
        reader.b()
        var id: String? = null
        var acknowledgedConversationEntryIdentifier: String? = null
        var acknowledgementTimestamp: Long? = null
        var entryType: ConversationEntryType? = null
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.j()) {
            when (reader.H(options)) {
                -1 -> {
                    // A name not in options gives -1 and is handled here without throwing or
                    // setting any variable, so extra keys do not stop parsing.
                    reader.T()
                    reader.Y()
                }

                0 -> {
                    // A key that is present but decodes to null throws the c_2.x exception at
                    // once; this holds for every field, entryType too.
                    id = stringAdapter.fromJson(reader) ?: throw c_2.x(
                        "id", "id", reader)
                }

                1 -> {
                    acknowledgedConversationEntryIdentifier = stringAdapter.fromJson(reader) ?: throw c_2.x(
                        "acknowledgedConversationEntryIdentifier", "acknowledgedConversationEntryIdentifier", reader)
                }

                2 -> {
                    acknowledgementTimestamp = longAdapter.fromJson(reader) ?: throw c_2.x(
                        "acknowledgementTimestamp", "acknowledgementTimestamp", reader)
                }

                3 -> {
                    entryType = conversationEntryTypeAdapter.fromJson(reader) ?: throw c_2.x(
                        "entryType", "entryType", reader)
                }
            }
        }
        reader.e()
        // Each of the three constructor fields must have been seen, or the c_2.o exception naming
        // it is thrown. Example: input with only id and entryType fails on
        // acknowledgedConversationEntryIdentifier, the first one checked.
        return EntryPayload.AcknowledgeDeliveryPayload(
            id = id ?: throw c_2.o("id", "id", reader),
            acknowledgedConversationEntryIdentifier = acknowledgedConversationEntryIdentifier ?: throw c_2.o("acknowledgedConversationEntryIdentifier", "acknowledgedConversationEntryIdentifier", reader),
            acknowledgementTimestamp = acknowledgementTimestamp ?: throw c_2.o("acknowledgementTimestamp", "acknowledgementTimestamp", reader)
        ).apply {
            // entryType is not a constructor argument; when its key is absent, the value the
            // payload class already holds is kept.
            this.entryType = entryType ?: this.entryType
        }
    }

    /**
     * 61 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 39 for the type name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(61) {
        append("GeneratedJsonAdapter(").append("EntryPayload.AcknowledgeDeliveryPayload").append(')')
    }
}
