/*
 * Reads and writes a ChoicesFormat.CarouselFormat as a JSON object holding two required arrays,
 * items and images. Each array is parsed by a List adapter built from a parameterized type, so
 * converting the elements is left to whatever adapters Moshi holds for
 * TitleItem.TitleItemWithInteractions and FileAsset.ImageAsset.CarouselImage. Reading accepts keys
 * in any order and skips unknown ones, and writing emits items before images.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [ChoicesFormat.CarouselFormat].
 */
public class ChoicesFormat_CarouselFormatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoicesFormat.CarouselFormat>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items", "images")

  /**
   * The List type is built at runtime because List::class.java alone carries no element type.
   */
  private val listOfTitleItemWithInteractionsAdapter:
      JsonAdapter<List<TitleItem.TitleItemWithInteractions>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TitleItem.TitleItemWithInteractions::class.java), emptySet(), "items")

  private val listOfCarouselImageAdapter:
      JsonAdapter<List<FileAsset.ImageAsset.CarouselImage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FileAsset.ImageAsset.CarouselImage::class.java), emptySet(), "images")

  public override fun fromJson(reader: JsonReader): ChoicesFormat.CarouselFormat {
    var items: List<TitleItem.TitleItemWithInteractions>? = null
    var images: List<FileAsset.ImageAsset.CarouselImage>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for items throws here, while an empty array is accepted and gives an
        // empty list.
        0 -> items = listOfTitleItemWithInteractionsAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("items", "items", reader)
        1 -> images = listOfCarouselImageAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("images", "images", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both lists must have appeared, so JSON lacking either key fails instead of producing a
    // carousel with a missing list.
    return ChoicesFormat.CarouselFormat(
        items = items ?: throw Util.missingProperty("items", "items", reader),
        images = images ?: throw Util.missingProperty("images", "images", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ChoicesFormat.CarouselFormat?) {
    // Null is rejected, so callers must wrap this adapter with nullSafe to write JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    listOfTitleItemWithInteractionsAdapter.toJson(writer, value_.items)
    writer.name("images")
    listOfCarouselImageAdapter.toJson(writer, value_.images)
    writer.endObject()
  }

  /**
   * 50 is 21 for "GeneratedJsonAdapter(", plus 28 for the type name, plus 1 for the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ChoicesFormat.CarouselFormat").append(')') }
}
