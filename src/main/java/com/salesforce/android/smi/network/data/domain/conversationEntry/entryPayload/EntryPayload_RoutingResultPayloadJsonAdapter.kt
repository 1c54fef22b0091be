/*
 * Converts the routing-result payload between JSON and its Kotlin object using Moshi. The
 * constructor resolves one delegate adapter per property type, and fromJson reads keys into locals
 * while a bit mask records which of the three optional constructor arguments (recordId,
 * failureReason, estimatedWaitTime) appeared. If all three appeared it calls the primary
 * constructor; otherwise it calls Kotlin's default-argument constructor through reflection, cached
 * in constructorRef, so absent ones take their declared defaults. Both paths then copy entryType
 * and isEwtAvailable onto the mutable properties when present.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.EstimatedWaitTime
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingFailureType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.jvm.Volatile
import java.lang.reflect.Constructor

public class EntryPayload_RoutingResultPayloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<EntryPayload.RoutingResultPayload>() {
  private val options: JsonReader.Options

  private val stringAdapter: JsonAdapter<String>

  /**
   * Shared by recordId and failureReason; unlike stringAdapter, a JSON null comes back as null
   * instead of failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?>

  private val routingFailureTypeAdapter: JsonAdapter<RoutingFailureType>

  private val routingTypeAdapter: JsonAdapter<RoutingType>

  private val nullableEstimatedWaitTimeAdapter: JsonAdapter<EstimatedWaitTime?>

  private val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType>

  private val booleanAdapter: JsonAdapter<Boolean>

  @Volatile
  private var constructorRef: Constructor<EntryPayload.RoutingResultPayload>? = null

  init {
    // selectName returns the index in this list, 0 for id through 7 for isEwtAvailable, or -1 for
    // an unknown name.
    val options: JsonReader.Options = JsonReader.Options.of("id", "recordId", "failureType",
        "routingType", "failureReason", "estimatedWaitTime", "entryType", "isEwtAvailable")
    this.options = options

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    this.stringAdapter = stringAdapter

    val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "recordId")
    this.nullableStringAdapter = nullableStringAdapter

    val routingFailureTypeAdapter: JsonAdapter<RoutingFailureType> =
        moshi.adapter(RoutingFailureType::class.java, emptySet(), "failureType")
    this.routingFailureTypeAdapter = routingFailureTypeAdapter

    val routingTypeAdapter: JsonAdapter<RoutingType> =
        moshi.adapter(RoutingType::class.java, emptySet(), "routingType")
    this.routingTypeAdapter = routingTypeAdapter

    val nullableEstimatedWaitTimeAdapter: JsonAdapter<EstimatedWaitTime?> =
        moshi.adapter(EstimatedWaitTime::class.java, emptySet(), "estimatedWaitTime")
    this.nullableEstimatedWaitTimeAdapter = nullableEstimatedWaitTimeAdapter

    val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType> =
        moshi.adapter(ConversationEntryType::class.java, emptySet(), "entryType")
    this.conversationEntryTypeAdapter = conversationEntryTypeAdapter

    val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isEwtAvailable")
    this.booleanAdapter = booleanAdapter
  }

  public override fun toString(): String {
    val sb: StringBuilder = StringBuilder(55)
    sb.append("GeneratedJsonAdapter").append('(').append("EntryPayload.RoutingResultPayload").
        append(')')
    return sb.toString()
  }

  public override fun fromJson(reader: JsonReader): EntryPayload.RoutingResultPayload? {
    var id: String? = null
    var recordId: String? = null
    var failureType: RoutingFailureType? = null
    var routingType: RoutingType? = null
    var failureReason: String? = null
    var estimatedWaitTime: EstimatedWaitTime? = null
    var entryType: ConversationEntryType? = null
    var isEwtAvailable: Boolean? = null
    // Starts with every bit set; bit 1 (recordId), bit 4 (failureReason) and bit 5
    // (estimatedWaitTime) are cleared when their key is read, matching those arguments' positions
    // in the constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          recordId = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null is passed on
          // instead of the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          failureType = routingFailureTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("failureType", "failureType", reader)
        }
        3 -> {
          routingType = routingTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("routingType",
              "routingType", reader)
        }
        4 -> {
          failureReason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          estimatedWaitTime = nullableEstimatedWaitTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          entryType = conversationEntryTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("entryType", "entryType", reader)
        }
        7 -> {
          isEwtAvailable = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isEwtAvailable", "isEwtAvailable", reader)
        }
      }
    }
    reader.endObject()
    // 0xffffffcd is -1 with bits 1, 4 and 5 cleared (2 + 16 + 32 = 50), meaning all three optional
    // keys were read. Example: JSON with recordId but without failureReason and estimatedWaitTime
    // leaves mask0 at 0xfffffffd, so the else branch runs.
    return if (mask0 == 0xffffffcd.toInt()) {
      // All defaultable constructor arguments are present, invoke the primary
      // constructor directly.
      val result = EntryPayload.RoutingResultPayload(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          recordId = recordId,
          failureType = failureType ?: throw Util.missingProperty("failureType", "failureType",
              reader),
          routingType = routingType ?: throw Util.missingProperty("routingType", "routingType",
              reader),
          failureReason = failureReason,
          estimatedWaitTime = estimatedWaitTime
      )
      // These two reject JSON null when read, so null here only means the key was absent and the
      // constructor's value is kept.
      result.also { 
          it.entryType = entryType ?: it.entryType
          it.isEwtAvailable = isEwtAvailable ?: it.isEwtAvailable
        }
    } else {
      // Some arguments are absent: use the synthetic constructor that takes the presence mask
      // and a trailing 'DefaultConstructorMarker' parameter to apply the default values.
      @Suppress("UNCHECKED_CAST")
      val localConstructorRef = this.constructorRef
          ?: EntryPayload.RoutingResultPayload::class.java.getDeclaredConstructor(String::
          class.java, String::class.java, RoutingFailureType::class.java, RoutingType::class.java, 
          String::class.java, EstimatedWaitTime::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // In Kotlin's default-argument constructor a set bit means use the default, so in the
      // example above bits 4 and 5 still set give failureReason and estimatedWaitTime their
      // defaults while recordId keeps its read value. Required values are still checked here
      // before the call.
      localConstructorRef.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          recordId,
          failureType ?: throw Util.missingProperty("failureType", "failureType", reader),
          routingType ?: throw Util.missingProperty("routingType", "routingType", reader),
          failureReason,
          estimatedWaitTime,
          mask0,
          /* DefaultConstructorMarker */ null
      ).apply { 
          // The same copy as on the direct path, so both paths treat entryType and isEwtAvailable
          // alike.
          this.entryType = entryType ?: this.entryType
          this.isEwtAvailable = isEwtAvailable ?: this.isEwtAvailable
        }
    }
  }

  public override fun toJson(writer: JsonWriter, value_: EntryPayload.RoutingResultPayload?):
      Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, and the optional ones go through nullable adapters, so a null
    // recordId, failureReason or estimatedWaitTime reaches the writer as a null value.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("recordId")
    nullableStringAdapter.toJson(writer, value_.recordId)
    writer.name("failureType")
    routingFailureTypeAdapter.toJson(writer, value_.failureType)
    writer.name("routingType")
    routingTypeAdapter.toJson(writer, value_.routingType)
    writer.name("failureReason")
    nullableStringAdapter.toJson(writer, value_.failureReason)
    writer.name("estimatedWaitTime")
    nullableEstimatedWaitTimeAdapter.toJson(writer, value_.estimatedWaitTime)
    writer.name("entryType")
    conversationEntryTypeAdapter.toJson(writer, value_.entryType)
    writer.name("isEwtAvailable")
    booleanAdapter.toJson(writer, value_.isEwtAvailable)
    writer.endObject()
  }
}
