/*
 * Parcelable transcript settings; downloads are allowed unless the configuration sets false.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TranscriptConfiguration(
    val allowTranscriptDownload: Boolean = true,
) : Parcelable
