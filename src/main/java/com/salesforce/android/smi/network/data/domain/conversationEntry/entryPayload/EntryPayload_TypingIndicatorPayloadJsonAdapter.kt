/*
 * Maps EntryPayload.TypingIndicatorPayload to and from a JSON object with the keys id,
 * startedTimestamp and entryType. fromJson gathers values into nullable locals in whatever key
 * order the input uses. It then requires id and startedTimestamp, passes them to the constructor,
 * and assigns entryType only if one was read. toJson emits all three keys in a fixed order through
 * the same adapters, which are fetched once from the v_2 passed in.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import pn.c_2

// <Generated-Code>
/**
 * [JsonAdapter] for [EntryPayload.TypingIndicatorPayload].
 */
public class EntryPayload_TypingIndicatorPayloadJsonAdapter(moshi: v_2) : h_2<EntryPayload.TypingIndicatorPayload>() {
    /**
     * Position in this list is the branch number in fromJson: id 0, startedTimestamp 1, entryType
     * 2.
     */
    private val options: m_2.a_2 = m_2.a_2.a("id", "startedTimestamp", "entryType")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "id")
    /**
     * startedTimestamp is read and written as a whole number through this Long adapter.
     */
    private val longAdapter: h_2<Long> = moshi.f(Long::class.java, emptySet(), "startedTimestamp")
    private val conversationEntryTypeAdapter: h_2<ConversationEntryType> = moshi.f(ConversationEntryType::class.java, emptySet(), "entryType")

    public override fun toString(): String {
        // 57 equals 21 prefix characters, 35 for the class name and 1 for the parenthesis.
        return buildString(57) {
            append("GeneratedJsonAdapter(")
            append("EntryPayload.TypingIndicatorPayload")
            append(')') 
        }
    }

    public override fun fromJson(reader: m_2): EntryPayload.TypingIndicatorPayload {
        reader.b()
        // null here marks a key not yet seen; the checks after the loop rely on it.
        var itEntryType: ConversationEntryType? = null
        var itId: String? = null
        var startedTimestamp: Long? = null
        @Suppress("MoveVariableDeclarationIntoWhen") while (reader.j()) {
            when(reader.H(options)) {
                -1 -> { // Unknown property
                    // Keys outside the list are skipped with their values, leaving the holders
                    // untouched.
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
                    startedTimestamp = longAdapter.fromJson(reader)
                    // A JSON null for startedTimestamp throws rather than falling back to some
                    // default number.
                    if (startedTimestamp == null) {
                        throw c_2.x("startedTimestamp", "startedTimestamp", reader)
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
        // Missing id or startedTimestamp throws after the loop; missing entryType does not.
        if (itId == null) {
            throw c_2.o("id", "id", reader)
        }
        if (startedTimestamp == null) {
            throw c_2.o("startedTimestamp", "startedTimestamp", reader)
        }
        val result: EntryPayload.TypingIndicatorPayload = EntryPayload.TypingIndicatorPayload(id = itId, startedTimestamp = startedTimestamp)
        // Applied after construction because entryType is not a constructor parameter here.
        itEntryType?.let { result.entryType = itEntryType }

        return result
    }

    public override fun toJson(writer: s_2, it: EntryPayload.TypingIndicatorPayload?) {
        // A null payload is rejected before anything is written.
        if(null == it) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.d()
        writer.q("id")
        stringAdapter.toJson(writer, it.id)
        writer.q("startedTimestamp")
        longAdapter.toJson(writer, it.startedTimestamp)
        // entryType is emitted on every call, including for payloads built without it from JSON.
        writer.q("entryType")
        conversationEntryTypeAdapter.toJson(writer, it.entryType)
        writer.k()
    }
}
// </Generated-Code>
