/*
 * Converts the participant-changed entry payload between JSON and its Kotlin object using Moshi.
 * The constructor resolves one delegate adapter per property from the Moshi instance, and both
 * fromJson and toJson route each property through the matching delegate. Reading collects id,
 * entries and entryType into locals, builds the payload from the two required ones, then
 * overwrites entryType only if the JSON carried it.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.entries.ParticipantChangedEntry
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class EntryPayload_ParticipantChangedPayloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<EntryPayload.ParticipantChangedPayload>() {
  /**
   * Names are matched in this order, so selectName returns 0 for id, 1 for entries, 2 for
   * entryType and -1 for any other name.
   */
  private val options: JsonReader.Options

  private val stringAdapter: JsonAdapter<String>

  private val listOfParticipantChangedEntryAdapter:
      JsonAdapter<List<ParticipantChangedEntry>>

  private val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType>

  init {
    val options: JsonReader.Options = JsonReader.Options.of("id", "entries", "entryType")
    this.options = options

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    this.stringAdapter = stringAdapter

    // Builds the List<ParticipantChangedEntry> type at runtime so Moshi supplies a list adapter
    // whose elements are read and written by its ParticipantChangedEntry adapter.
    val listOfParticipantChangedEntryAdapter: JsonAdapter<List<ParticipantChangedEntry>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        ParticipantChangedEntry::class.java), emptySet(), "entries")
    this.listOfParticipantChangedEntryAdapter = listOfParticipantChangedEntryAdapter

    val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType> =
        moshi.adapter(ConversationEntryType::class.java, emptySet(), "entryType")
    this.conversationEntryTypeAdapter = conversationEntryTypeAdapter
  }

  public override fun toString(): String {
    // Capacity 60 is the exact length of the text built below (20 + 1 + 38 + 1 characters), so the
    // builder never has to grow.
    val sb: StringBuilder = StringBuilder(60)
    sb.append("GeneratedJsonAdapter").append('(').append("EntryPayload.ParticipantChangedPayload").
        append(')')
    return sb.toString()
  }

  public override fun fromJson(reader: JsonReader): EntryPayload.ParticipantChangedPayload? {
    var id: String? = null
    var entries: List<ParticipantChangedEntry>? = null
    var entryType: ConversationEntryType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order; if a key appears twice, the later value replaces the earlier
      // one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a nested object or array whole, so unknown keys of any shape are
          // ignored without breaking the loop.
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a required field fails here with unexpectedNull, while an
          // absent key only fails after the object ends, with missingProperty.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          entries = listOfParticipantChangedEntryAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("entries", "entries", reader)
        }
        2 -> {
          entryType = conversationEntryTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("entryType", "entryType", reader)
        }
      }
    }
    reader.endObject()
    // entryType is not a constructor argument but a writable property, so it is applied after
    // construction.
    var result = EntryPayload.ParticipantChangedPayload(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        entries = entries ?: throw Util.missingProperty("entries", "entries", reader)
    )
    // When the JSON lacks entryType, the value the constructor set stays in place.
    result.entryType = entryType ?: result.entryType
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: EntryPayload.ParticipantChangedPayload?):
      Unit {
    if (value_ == null) {
      // Null payloads are rejected here; wrapping this adapter with nullSafe() makes a null be
      // written as JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three properties are written, including entryType, so reading this output back restores
    // the same values.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("entries")
    listOfParticipantChangedEntryAdapter.toJson(writer, value_.entries)
    writer.name("entryType")
    conversationEntryTypeAdapter.toJson(writer, value_.entryType)
    writer.endObject()
  }
}
