/*
 * Writes and reads FormResponseFormat.ResultFormResponseFormat as an object with the single key
 * result, whose value goes through a nested FormResult adapter taken from moshi. A null value is
 * not written; toJson throws instead. fromJson skips other keys and fails if result is null or
 * never appears.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.result.FormResult
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import pn.c_2

class FormResponseFormat_ResultFormResponseFormatJsonAdapter(moshi: v_2) :
        h_2<FormResponseFormat.ResultFormResponseFormat>() {

    /**
     * Index 0 in fromJson refers to this single name; any other key takes the -1 branch.
     */
    private val options: m_2.a_2 = m_2.a_2.a("result")

    private val formResultAdapter: h_2<FormResult> =
        moshi.f(FormResult::class.java, emptySet(), "result")

    override fun toJson(writer: s_2, value: FormResponseFormat.ResultFormResponseFormat?) {
        if (value == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.d()
        writer.q("result")
        formResultAdapter.toJson(writer, value.result)
        writer.k()
    }

    override fun fromJson(reader: m_2): FormResponseFormat.ResultFormResponseFormat {
        var result: FormResult? = null
        reader.b()
        while (reader.j()) {
            when (reader.H(options)) {
                -1 -> {
                    reader.T()
                    reader.Y()
                }
                // A null result throws here at once, while a repeated result key keeps only its
                // last value.
                0 -> result = formResultAdapter.fromJson(reader) ?: throw c_2.x("result", "result", reader)
            }
        }
        reader.e()
        // An object with no result key gets through the loop and fails only here, when the missing
        // value is needed for the constructor.
        return FormResponseFormat.ResultFormResponseFormat(
                result = result ?: throw c_2.o("result", "result", reader)
        )
    }

    /**
     * The capacity of 65 matches the text exactly: a 21-character prefix, 43 characters of class
     * name and one parenthesis.
     */
    override fun toString(): String = buildString(65) {
        append("GeneratedJsonAdapter(")
        append("FormResponseFormat.ResultFormResponseFormat")
        append(')')
    }
}
