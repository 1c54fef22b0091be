/*
 * Holds the settings a chat UI needs: the connection values required by Configuration, plus a
 * conversation id and UI options that fall back to defaults when omitted. Both secondary
 * constructors end in the primary one. The String form first builds a CoreConfiguration, then goes
 * through the Configuration form, which copies the shared values out of it. Instances cross
 * Android component boundaries as Parcelables. writeToParcel writes the fields in one fixed
 * sequence, and CREATOR reads them back in that same sequence.
 */
package com.salesforce.android.smi.ui

import android.os.Parcel
import android.os.Parcelable
import com.salesforce.android.smi.core.Configuration
import com.salesforce.android.smi.core.CoreConfiguration
import com.salesforce.android.smi.network.internal.dto.response.remoteconfig.AgentConfiguration
import com.salesforce.android.smi.network.internal.dto.response.remoteconfig.AttachmentConfiguration
import com.salesforce.android.smi.network.internal.dto.response.remoteconfig.ConversationOptionsConfiguration
import com.salesforce.android.smi.network.internal.dto.response.remoteconfig.TranscriptConfiguration
import display.UrlDisplayMode
import java.net.URL
import java.util.UUID

data class UIConfiguration(
    override val serviceAPI: URL,
    override val organizationId: String,
    override val developerName: String,
    val conversationId: UUID,
    val createConversationOnSubmit: Boolean = true,
    override val isUserVerificationRequired: Boolean = true,
    val urlDisplayMode: UrlDisplayMode = UrlDisplayMode.InlineBrowser,
    override val remoteLocaleMap: Map<String, String> = mapOf(),
    val attachmentConfiguration: AttachmentConfiguration = AttachmentConfiguration(),
    val transcriptConfiguration: TranscriptConfiguration = TranscriptConfiguration(),
    val agentConfiguration: AgentConfiguration = AgentConfiguration(),
    val conversationOptionsConfiguration: ConversationOptionsConfiguration =
        ConversationOptionsConfiguration(),
) : Configuration, Parcelable {
    /**
     * The serviceAPI String is not stored here. The URL kept is whatever the built
     * CoreConfiguration exposes as serviceAPI. Likewise, isAuthenticated only reaches this
     * instance through the isUserVerificationRequired value that CoreConfiguration reports.
     */
    constructor(
        serviceAPI: String,
        organizationId: String,
        developerName: String,
        conversationId: UUID,
        createConversationOnSubmit: Boolean = true,
        isAuthenticated: Boolean = true,
        urlDisplayMode: UrlDisplayMode = UrlDisplayMode.InlineBrowser,
        remoteLocaleMap: Map<String, String> = mapOf(),
        attachmentConfiguration: AttachmentConfiguration = AttachmentConfiguration(),
        transcriptConfiguration: TranscriptConfiguration = TranscriptConfiguration(),
        agentConfiguration: AgentConfiguration = AgentConfiguration(),
        conversationOptionsConfiguration: ConversationOptionsConfiguration =
            ConversationOptionsConfiguration(),
    ) : this(
        CoreConfiguration(
            serviceAPI,
            organizationId,
            developerName,
            isAuthenticated,
            remoteLocaleMap,
        ),
        conversationId,
        createConversationOnSubmit,
        urlDisplayMode,
        attachmentConfiguration,
        transcriptConfiguration,
        agentConfiguration,
        conversationOptionsConfiguration,
    )

    /**
     * Takes serviceAPI, organizationId, developerName, isUserVerificationRequired and
     * remoteLocaleMap from the given configuration. Every other argument passes straight through
     * to the primary constructor.
     */
    constructor(
        configuration: Configuration,
        conversationId: UUID,
        createConversationOnSubmit: Boolean = true,
        urlDisplayMode: UrlDisplayMode = UrlDisplayMode.InlineBrowser,
        attachmentConfiguration: AttachmentConfiguration = AttachmentConfiguration(),
        transcriptConfiguration: TranscriptConfiguration = TranscriptConfiguration(),
        agentConfiguration: AgentConfiguration = AgentConfiguration(),
        conversationOptionsConfiguration: ConversationOptionsConfiguration =
            ConversationOptionsConfiguration(),
    ) : this(
        configuration.serviceAPI,
        configuration.organizationId,
        configuration.developerName,
        conversationId,
        createConversationOnSubmit,
        configuration.isUserVerificationRequired,
        urlDisplayMode,
        configuration.remoteLocaleMap,
        attachmentConfiguration,
        transcriptConfiguration,
        agentConfiguration,
        conversationOptionsConfiguration,
    )

    /**
     * Overrides the data-class toString with a partial view. The attachment and transcript
     * settings show only one property each, and agentConfiguration and
     * conversationOptionsConfiguration are left out. trimIndent drops the blank first and last
     * lines and the common leading indent.
     */
    override fun toString(): String {
        return """
            UIConfiguration:
            serviceAPI: $serviceAPI
            organizationId: $organizationId
            developerName: $developerName
            conversationId: $conversationId
            createConversationOnSubmit: $createConversationOnSubmit
            urlDisplayMode: ${urlDisplayMode.name}
            isUserVerificationRequired: $isUserVerificationRequired
            remoteLocaleMap: $remoteLocaleMap
            attachmentConfiguration: ${attachmentConfiguration.endUserToAgent},
            transcriptConfiguration: ${transcriptConfiguration.allowTranscriptDownload}
    """.trimIndent()
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in [CREATOR].
     */
    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        out.writeSerializable(serviceAPI)
        out.writeString(organizationId)
        out.writeString(developerName)
        out.writeSerializable(conversationId)
        // Booleans are stored as 1 or 0. The reader treats any nonzero int as true.
        out.writeInt(if (createConversationOnSubmit) 1 else 0)
        out.writeInt(if (isUserVerificationRequired) 1 else 0)
        // The enum is stored by name. On read, valueOf throws IllegalArgumentException if that
        // name is not a constant of UrlDisplayMode.
        out.writeString(urlDisplayMode.name)
        // The entry count comes first so the reader knows how many pairs follow. For example, a
        // map with two entries writes 2, then key1, value1, key2, value2.
        out.writeInt(remoteLocaleMap.size)
        remoteLocaleMap.entries.forEach { entry ->
            out.writeString(entry.key)
            out.writeString(entry.value)
        }
        // Each nested configuration is written with its class name. That is why the reader passes
        // a class loader when reading it back.
        out.writeParcelable(attachmentConfiguration, flags)
        out.writeParcelable(transcriptConfiguration, flags)
        out.writeParcelable(agentConfiguration, flags)
        out.writeParcelable(conversationOptionsConfiguration, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UIConfiguration> = object : Parcelable.Creator<UIConfiguration> {
            // The suppression covers the cast of the nullable-typed map to Map<String, String>.
            // Because of type erasure, that cast does not check entries for null at runtime.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): UIConfiguration {
                // Reads happen in exactly the order writeToParcel wrote them. Any mismatch would
                // shift every later value. The !! operators throw NullPointerException if a
                // required string or nested object comes back null.
                return UIConfiguration(
                    serviceAPI = parcel.readSerializable() as URL,
                    organizationId = parcel.readString()!!,
                    developerName = parcel.readString()!!,
                    conversationId = parcel.readSerializable() as UUID,
                    createConversationOnSubmit = parcel.readInt() != 0,
                    isUserVerificationRequired = parcel.readInt() != 0,
                    urlDisplayMode = UrlDisplayMode.valueOf(parcel.readString()!!),
                    remoteLocaleMap =
                        mutableMapOf<String?, String?>().also { map ->
                            val count = parcel.readInt()
                            // Reads count key/value pairs. A count of 0 yields an empty map. If a
                            // key repeats, the later value replaces the earlier one.
                            repeat(count) {
                                val key = parcel.readString()
                                val value = parcel.readString()
                                map[key] = value
                            }
                        } as Map<String, String>,
                    attachmentConfiguration =
                        parcel.readParcelable<AttachmentConfiguration>(
                            UIConfiguration::class.java.classLoader,
                        )!!,
                    transcriptConfiguration =
                        parcel.readParcelable<TranscriptConfiguration>(
                            UIConfiguration::class.java.classLoader,
                        )!!,
                    agentConfiguration =
                        parcel.readParcelable<AgentConfiguration>(
                            UIConfiguration::class.java.classLoader,
                        )!!,
                    conversationOptionsConfiguration =
                        parcel.readParcelable<ConversationOptionsConfiguration>(
                            UIConfiguration::class.java.classLoader,
                        )!!,
                )
            }

            // Returns an array of the requested size filled with nulls, as the Parcelable.Creator
            // contract expects.
            override fun newArray(size: Int): Array<UIConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }
}
