/*
 * Writes and reads FormResponseFormat.InputsFormResponseFormat as a keyed object with the two keys
 * formTitle and inputValues. Each field goes through its own nested adapter, obtained once from
 * the moshi argument when the adapter is built. toJson emits both keys in a fixed order. fromJson
 * accepts the keys in any order and builds the instance only after the whole object has been read,
 * failing if either key is absent or null.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2
import pn.c_2

class FormResponseFormat_InputsFormResponseFormatJsonAdapter(moshi: v_2) :
        h_2<FormResponseFormat.InputsFormResponseFormat>() {

    /**
     * The when branches 0 and 1 in fromJson pair with the positions of these two names, so adding
     * or reordering names here means changing those branches to match.
     */
    private val options: m_2.a_2 = m_2.a_2.a("formTitle", "inputValues")

    private val titleItemAdapter: h_2<TitleItem> =
        moshi.f(TitleItem::class.java, emptySet(), "formTitle")

    private val listOfInputValueAdapter: h_2<List<InputValue>> = moshi.f(
        z_2.j(
            List::class.java,
            InputValue::class.java
        ), emptySet(), "inputValues"
    )

    override fun toJson(writer: s_2, value: FormResponseFormat.InputsFormResponseFormat?) {
        if (value == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.d()
        writer.q("formTitle")
        titleItemAdapter.toJson(writer, value.formTitle)
        writer.q("inputValues")
        listOfInputValueAdapter.toJson(writer, value.inputValues)
        writer.k()
    }

    override fun fromJson(reader: m_2): FormResponseFormat.InputsFormResponseFormat {
        var formTitle: TitleItem? = null
        var inputValues: List<InputValue>? = null
        reader.b()
        while (reader.j()) {
            // Keys other than the two in options fall to the -1 branch, which calls T and Y and
            // lets the loop go on, so extra keys in the input do not stop parsing.
            when (reader.H(options)) {
                -1 -> {
                    reader.T()
                    reader.Y()
                }
                // A key present with a null value fails here at once; if a key appears twice, the
                // later value overwrites the earlier one.
                0 -> formTitle = titleItemAdapter.fromJson(reader) ?: throw c_2.x("formTitle", "formTitle", reader)
                1 -> inputValues = listOfInputValueAdapter.fromJson(reader) ?: throw c_2.x("inputValues", "inputValues", reader)
            }
        }
        reader.e()
        // Missing keys are caught only here, after the loop: an object holding only formTitle ends
        // with inputValues still null and throws for inputValues.
        return FormResponseFormat.InputsFormResponseFormat(
                formTitle = formTitle ?: throw c_2.o("formTitle", "formTitle", reader),
                inputValues = inputValues ?: throw c_2.o("inputValues", "inputValues", reader)
        )
    }

    /**
     * The capacity of 65 is the exact length of the text: 21 characters of prefix, 43 of class
     * name and the closing parenthesis.
     */
    override fun toString(): String = buildString(65) {
        append("GeneratedJsonAdapter(")
        append("FormResponseFormat.InputsFormResponseFormat")
        append(')')
    }
}
