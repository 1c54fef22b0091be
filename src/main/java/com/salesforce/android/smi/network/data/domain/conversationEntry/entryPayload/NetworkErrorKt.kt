/*
 * Holds only an empty function annotated with e_2, compiled into class NetworkErrorKt.
 */
@file:JvmName("NetworkErrorKt")

package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import dp.e_2

@e_2
fun `CustomException$annotations`() {}
