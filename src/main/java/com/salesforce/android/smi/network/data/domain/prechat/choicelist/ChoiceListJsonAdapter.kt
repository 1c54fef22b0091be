/*
 * Reads and writes ChoiceList as a JSON object using Moshi's streaming reader and writer. fromJson
 * matches each key against options, hands the value to the string or list adapter, and records in
 * mask0 which defaulted parameters were supplied. When choiceListValues was present, it calls the
 * primary constructor directly. Otherwise it calls Kotlin's defaults constructor, found once and
 * cached in constructorRef, so the declared empty-list default applies. toJson writes both fields
 * back in a fixed order.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChoiceListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoiceList>() {
    /**
     * selectName returns the matched name's index in this list (0 or 1), or -1 for any other key,
     * so the when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("choiceListId",
            "choiceListValues")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "choiceListId")

    /**
     * The adapter is requested for the parameterized type List<ChoiceListValue>, so each element
     * is read and written through the ChoiceListValue adapter that Moshi resolves.
     */
    private val listOfChoiceListValueAdapter: JsonAdapter<List<ChoiceListValue>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ChoiceListValue::class.java),
            emptySet(), "choiceListValues")

    override fun fromJson(reader: JsonReader): ChoiceList {
        var choiceListId: String? = null
        var choiceListValues: List<ChoiceListValue>? = null
        // Holds one bit per constructor parameter and starts with every bit set. A bit still set
        // tells the defaults constructor to use that parameter's default. Bit 1 (value 2) belongs
        // to choiceListValues.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    // Required property: no mask bit is set for it.
                    choiceListId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("choiceListId",
                            "choiceListId", reader)

                1 -> {
                    // An explicit JSON null is rejected here, so the empty-list default only
                    // covers a missing key. If the key appears twice, the last value wins.
                    choiceListValues = listOfChoiceListValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("choiceListValues",
                            "choiceListValues", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd is -3, meaning only bit 1 is clear. Example:
        // {"choiceListId":"a","choiceListValues":[]} clears the bit and takes this branch.
        // {"choiceListId":"a"} leaves mask0 at -1, goes to the else branch and yields an empty
        // list.
        return if (mask0 == 0xfffffffd.toInt()) {
            ChoiceList(
                    choiceListId = choiceListId ?: throw Util.missingProperty("choiceListId",
                            "choiceListId", reader),
                    choiceListValues = choiceListValues as List<ChoiceListValue>
            )
        } else {
            // The lookup signature is the Kotlin defaults-constructor shape: the declared
            // parameters, then the int mask, then the marker, which is passed as null below.
            val localConstructor: Constructor<ChoiceList> = this.constructorRef ?:
                    ChoiceList::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it
            }
            localConstructor.newInstance(
                    choiceListId ?: throw Util.missingProperty("choiceListId", "choiceListId",
                            reader),
                    choiceListValues,
                    mask0,
                    null
            )
        }
    }

    /**
     * Both keys are always written, even when the list is empty, so output read back by fromJson
     * takes the direct constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: ChoiceList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("choiceListId")
        stringAdapter.toJson(writer, value_.choiceListId)
        writer.name("choiceListValues")
        listOfChoiceListValueAdapter.toJson(writer, value_.choiceListValues)
        writer.endObject()
    }

    /**
     * 32 is the exact length of "GeneratedJsonAdapter(ChoiceList)".
     */
    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("ChoiceList").append(')')
        }

    /**
     * The field is volatile so that a constructor cached by one thread is seen by others.
     * Concurrent first calls may each do the lookup and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ChoiceList>? = null
}
