/*
 * Compose host activity that reads a UIConfiguration from the "configuration" intent extra, builds
 * the messaging UI from it and shows that UI.
 */
package com.salesforce.android.smi.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat

class MessagingInappActivity : ComponentActivity() {
    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, the activity finishes at once. Otherwise finish is passed to
        // Content as its callback.
        IntentCompat.getParcelableExtra(intent, "configuration", UIConfiguration::class.java)?.also { configuration ->
            val ui = MessagingInappUI.builder().build(configuration)
            setContent {
                ui.Content(::finish)
            }
        } ?: finish()
    }
}
