/*
 * Holds one progress indicator from a conversation entry: its text, its indicator type and a
 * timestamp, with a JSON adapter generated for it.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.progressIndicators

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ProgressIndicatorFormat
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProgressIndicator(
    val progressMessage: ProgressIndicatorFormat.Text,
    val indicatorType: ProgressIndicatorType,
    val timestamp: Long
)
