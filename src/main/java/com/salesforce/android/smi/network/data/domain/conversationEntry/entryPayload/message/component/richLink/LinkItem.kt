/*
 * Pairs a link's URL string with its title item and keeps a parsed Uri of that URL.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.richLink

import android.net.Uri
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import pk.UriParser

data class LinkItem(
    val url: String,
    val titleItem: TitleItem.TitleLinkItem,
) {
    /**
     * Parsed from url once, when the object is built; it is marked transient so it is not kept as
     * a serialized field.
     */
    @Transient
    val uri: Uri = UriParser.parse(url)
}
