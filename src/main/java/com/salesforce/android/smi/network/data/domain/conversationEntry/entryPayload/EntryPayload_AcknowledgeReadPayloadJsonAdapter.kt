/*
 * Converts an EntryPayload.AcknowledgeReadPayload to and from a JSON object with the keys id,
 * acknowledgedConversationEntryIdentifier, acknowledgementTimestamp and entryType. Three value
 * adapters are created once from the moshi instance in the constructor and reused by toJson and
 * fromJson, with stringAdapter serving both String fields. fromJson collects matched values into
 * locals while reading and builds the payload only after the object ends, so keys may arrive in
 * any order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2

import ep.v0_2

import pn.c_2

class EntryPayload_AcknowledgeReadPayloadJsonAdapter(moshi: v_2) : h_2<EntryPayload.AcknowledgeReadPayload>() {
    /**
     * Positions in this list are the indexes the when branches in fromJson test, 0 for id up to 3
     * for entryType; changing the list means changing those branches together.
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

    override fun toJson(writer: s_2, value_: EntryPayload.AcknowledgeReadPayload?) {
        // Null cannot be written; the exception is thrown before any output, so nullable values
        // need a null check or a wrapped adapter, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every call writes all four keys, entryType included, giving output with exactly the keys
        // fromJson handles.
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

    override fun fromJson(reader: m_2): EntryPayload.AcknowledgeReadPayload {
        reader.b()
        var id: String? = null
        var acknowledgedConversationEntryIdentifier: String? = null
        var acknowledgementTimestamp: Long? = null
        var entryType: ConversationEntryType? = null
        // A repeated key replaces the value stored from its earlier occurrence.
        while (reader.j()) {
            when (reader.H(options)) {
                -1 -> {
                    // Unknown names give -1; this branch neither throws nor sets a variable, so
                    // extra keys are tolerated.
                    reader.T()
                    reader.Y()
                }

                0 -> {
                    // An explicit null for any key, entryType included, throws the c_2.x exception
                    // immediately.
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
        // The three constructor fields are required; any one never seen throws the c_2.o exception
        // naming it. Example: an object with only acknowledgementTimestamp fails on id, the first
        // one checked.
        return EntryPayload.AcknowledgeReadPayload(
            id = id ?: throw c_2.o("id", "id", reader),
            acknowledgedConversationEntryIdentifier = acknowledgedConversationEntryIdentifier ?: throw c_2.o("acknowledgedConversationEntryIdentifier", "acknowledgedConversationEntryIdentifier", reader),
            acknowledgementTimestamp = acknowledgementTimestamp ?: throw c_2.o("acknowledgementTimestamp", "acknowledgementTimestamp", reader)
        ).apply {
            // entryType is set after construction and only when its key was read; otherwise the
            // payload keeps its own value.
            this.entryType = entryType ?: this.entryType
        }
    }

    /**
     * 57 matches the result's length exactly: 21 for "GeneratedJsonAdapter(", 35 for the type name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("EntryPayload.AcknowledgeReadPayload").append(')')
    }
}
