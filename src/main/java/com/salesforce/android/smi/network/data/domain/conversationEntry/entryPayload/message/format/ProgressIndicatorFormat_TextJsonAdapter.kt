/*
 * Writes and reads ProgressIndicatorFormat.Text as an object with the single string key text. The
 * formatType property is not written, because the Text class fixes it. fromJson skips unknown keys
 * and fails if text is null or missing.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import pn.c_2

class ProgressIndicatorFormat_TextJsonAdapter(moshi: v_2) :
        h_2<ProgressIndicatorFormat.Text>() {

    private val options: m_2.a_2 = m_2.a_2.a("text")

    private val stringAdapter: h_2<String> =
        moshi.f(String::class.java, emptySet(), "text")

    override fun toJson(writer: s_2, value: ProgressIndicatorFormat.Text?) {
        if (value == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.d()
        writer.q("text")
        stringAdapter.toJson(writer, value.text)
        writer.k()
    }

    override fun fromJson(reader: m_2): ProgressIndicatorFormat.Text {
        var text: String? = null
        reader.b()
        while (reader.j()) {
            when (reader.H(options)) {
                -1 -> {
                    reader.T()
                    reader.Y()
                }
                // A null text fails here right away, and a second text key overwrites the first.
                0 -> text = stringAdapter.fromJson(reader) ?: throw c_2.x("text", "text", reader)
            }
        }
        reader.e()
        // An empty object leaves text null and throws here, after the reader has passed the whole
        // object.
        return ProgressIndicatorFormat.Text(
                text = text ?: throw c_2.o("text", "text", reader)
        )
    }

    /**
     * The capacity of 50 is the exact result length: 21 characters of prefix, 28 of class name and
     * one parenthesis.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(")
        append("ProgressIndicatorFormat.Text")
        append(')')
    }
}
