/*
 * Reads and writes a ChoicesFormat.DisplayableOptionsFormat as a JSON object with a required
 * optionItems array and a required text string. Parsing loops over keys in any order, sends each
 * recognised value to its adapter and skips the rest. It builds the result only after endObject,
 * once it has checked that neither field is missing. Serialization writes optionItems and then
 * text.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [ChoicesFormat.DisplayableOptionsFormat].
 */
public class ChoicesFormat_DisplayableOptionsFormatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoicesFormat.DisplayableOptionsFormat>() {
  /**
   * Positions 0 and 1 are the branch numbers used in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("optionItems", "text")

  /**
   * Elements are converted by whichever adapter Moshi resolves for OptionItem.TypedOptionItem, and
   * the list adapter only walks the array.
   */
  private val listOfTypedOptionItemAdapter:
      JsonAdapter<List<OptionItem.TypedOptionItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      OptionItem.TypedOptionItem::class.java), emptySet(), "optionItems")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  public override fun fromJson(reader: JsonReader): ChoicesFormat.DisplayableOptionsFormat {
    var optionItems: List<OptionItem.TypedOptionItem>? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> optionItems = listOfTypedOptionItemAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("optionItems", "optionItems", reader)
        // A text value that is JSON null throws at once, and the error carries the reader's path.
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards a nested object or array whole, so unknown values of any depth are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ChoicesFormat.DisplayableOptionsFormat(
        optionItems = optionItems ?: throw Util.missingProperty("optionItems", "optionItems",
            reader),
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChoicesFormat.DisplayableOptionsFormat?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("optionItems")
    listOfTypedOptionItemAdapter.toJson(writer, value_.optionItems)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }

  /**
   * Capacity 60 matches the result exactly: 21 + 38 + 1 characters.
   */
  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("ChoicesFormat.DisplayableOptionsFormat")
      append(')') }
}
