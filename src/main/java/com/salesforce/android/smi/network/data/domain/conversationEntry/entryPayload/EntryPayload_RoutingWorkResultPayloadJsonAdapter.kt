/*
 * Converts EntryPayload.RoutingWorkResultPayload to and from JSON with Moshi, using three adapters
 * fetched once from the v_2 passed to the constructor. fromJson loops over the object's keys and
 * sends id, workType and entryType to their own adapters while skipping any other key. After the
 * loop it builds the payload from id and workType. entryType is set only if it was read, while
 * toJson always writes all three keys in the order id, workType, entryType.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingWorkType
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import pn.c_2

// <Generated-Code>
/**
 * [JsonAdapter] for [EntryPayload.RoutingWorkResultPayload].
 */
public class EntryPayload_RoutingWorkResultPayloadJsonAdapter(moshi: v_2) : h_2<EntryPayload.RoutingWorkResultPayload>() {
    /**
     * The order of these names fixes the branch numbers in fromJson (0 id, 1 workType, 2
     * entryType), so reordering one list without the other would send values to the wrong adapter.
     */
    private val options: m_2.a_2 = m_2.a_2.a("id", "workType", "entryType")

    /**
     * These adapters are looked up once per instance and reused by every fromJson and toJson call.
     */
    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "id")
    private val routingWorkTypeAdapter: h_2<RoutingWorkType> = moshi.f(RoutingWorkType::class.java, emptySet(), "workType")
    private val conversationEntryTypeAdapter: h_2<ConversationEntryType> = moshi.f(ConversationEntryType::class.java, emptySet(), "entryType")

    public override fun toString(): String {
        // The capacity 59 is the exact length of the result: 21 characters of prefix, 37 of class
        // name and 1 closing parenthesis.
        return buildString(59) {
            append("GeneratedJsonAdapter(")
            append("EntryPayload.RoutingWorkResultPayload")
            append(')') 
        }
    }

    public override fun fromJson(reader: m_2): EntryPayload.RoutingWorkResultPayload {
        reader.b()
        // Each holder starts as null, so after the loop a null means the key never appeared; an
        // explicit JSON null is caught inside its branch instead and reported through c_2.x, not
        // c_2.o.
        var itEntryType: ConversationEntryType? = null
        var itId: String? = null
        var workType: RoutingWorkType? = null
        @Suppress("MoveVariableDeclarationIntoWhen") while (reader.j()) {
            when(reader.H(options)) {
                -1 -> { // Unknown property
                    // A key not in options is passed over with its value, so extra fields in the
                    // input do not stop parsing.
                    reader.T()
                    reader.Y()
                }

                0 -> {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    itId = stringAdapter.fromJson(reader)
                    if (itId == null) {
                        throw c_2.x("id", "id", reader)
                    }
                }

                1 -> {
                    workType = routingWorkTypeAdapter.fromJson(reader)
                    if (workType == null) {
                        throw c_2.x("workType", "workType", reader)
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
        // Only id and workType are required; a missing entryType is allowed and does not throw.
        if (itId == null) {
            throw c_2.o("id", "id", reader)
        }
        if (workType == null) {
            throw c_2.o("workType", "workType", reader)
        }
        val result: EntryPayload.RoutingWorkResultPayload = EntryPayload.RoutingWorkResultPayload(id = itId, workType = workType)
        // entryType is not a constructor argument, so it is assigned afterwards and only when
        // present, leaving the value set at construction otherwise.
        itEntryType?.let { result.entryType = itEntryType }

        return result
    }

    public override fun toJson(writer: s_2, it: EntryPayload.RoutingWorkResultPayload?) {
        // A null payload fails at once rather than producing a JSON null.
        if(null == it) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.d()
        writer.q("id")
        stringAdapter.toJson(writer, it.id)
        writer.q("workType")
        routingWorkTypeAdapter.toJson(writer, it.workType)
        // entryType is always written even though fromJson treats it as optional.
        writer.q("entryType")
        conversationEntryTypeAdapter.toJson(writer, it.entryType)
        writer.k()
    }
}
// </Generated-Code>
