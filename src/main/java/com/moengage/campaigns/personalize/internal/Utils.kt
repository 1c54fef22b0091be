/*
 * Queues analytics events for personalization experiences and offerings onto the SDK instance's
 * task handler. Each attribute map must carry a fixed set of keys before it goes to
 * MoEAnalyticsHelper.trackEvent under the instance id. Maps missing keys are not tracked but
 * reported through validate. An offering click with experience attributes also queues an
 * experience click event. Errors inside a job are logged at error level and not rethrown.
 */
package com.moengage.campaigns.personalize.internal

import android.content.Context
import com.moengage.campaigns.core.internal.utils.attributesToProperties
import com.moengage.core.LogLevel
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.debugger.validate
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance

/**
 * Prefix for every log message written by this file.
 */
private const val tag = "CAMPAIGNS_CORE_1.4.0_Utils"

/**
 * Returns at once; all maps are handled later inside one job, and isInteractive applies to every
 * map.
 */
internal fun trackExperienceEvent(
    context: Context,
    sdkInstance: SdkInstance,
    eventName: String,
    attributes: List<Map<String, Any>>,
    isInteractive: Boolean = false
) {
    sdkInstance.taskHandler.submit(
        Job("TRACK_EXPERIENCE_EVENT", false) {
            try {
                sdkInstance.logger.log {
                    "$tag trackExperienceEvent(): eventName: $eventName, will track ${attributes.size} events"
                }
                // One event per valid map: for three maps where one lacks "cid", two events are
                // tracked and validate runs once. An empty list tracks nothing.
                for (attributeMap in attributes) {
                    sdkInstance.logger.log { "$tag trackExperienceEvent(): attributes: $attributeMap" }
                    if (isValidExperience(attributeMap)) {
                        MoEAnalyticsHelper.trackEvent(
                            context,
                            eventName,
                            attributeMap.attributesToProperties(isInteractive),
                            sdkInstance.instanceMeta.instanceId
                        )
                    } else {
                        validate(
                            UnsupportedOperationException("Invalid `experience_context` attributes, one or more keys are missing")
                        )
                    }
                }
            } catch (t: Throwable) {
                // The try wraps the whole loop, so a throw on one map skips every map after it.
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag trackExperienceEvent(): " }
            }
        }
    )
}

/**
 * Checks only that the keys exist, not what their values hold.
 */
fun isValidExperience(attributes: Map<String, Any>): Boolean {
    return attributes.containsKey("experience") && attributes.containsKey("cid")
}

/**
 * This function is responsible for tracking the [eventName] with [offeringAttributes]
 * The [offeringAttributes] are expected to be non-null and contain all related attributes
 */
fun trackOfferingEvent(
    context: Context,
    sdkInstance: SdkInstance,
    eventName: String,
    offeringAttributes: Map<String, Any>,
    isInteractive: Boolean = false,
    experienceAttribute: Map<String, Any>? = null
) {
    try {
        // This outer try covers the submit calls themselves, including the follow-up experience
        // event below.
        sdkInstance.taskHandler.submit(
            Job("TRACK_OFFERING_EVENT", false) {
                try {
                    sdkInstance.logger.log {
                        "$tag trackOfferingEvent(): eventName: $eventName, " +
                            "will track ${offeringAttributes.size}, events attributes: $offeringAttributes"
                    }
                    // All five offering keys must be present, or the event is dropped and
                    // reported.
                    if (isValidOffering(offeringAttributes)) {
                        MoEAnalyticsHelper.trackEvent(
                            context,
                            eventName,
                            offeringAttributes.attributesToProperties(isInteractive),
                            sdkInstance.instanceMeta.instanceId
                        )
                    } else {
                        validate(
                            UnsupportedOperationException("Invalid `offering_context` attributes, one or more keys are missing")
                        )
                    }
                } catch (t: Throwable) {
                    sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag trackOfferingEvent(): " }
                }
            }
        )
        // Once offering event is sent, check if it is click event and process the message clicked event with experience
        if (eventName == "MOE_OFFERING_CLICKED" &&
            !experienceAttribute.isNullOrEmpty()
        ) {
            // Decided outside the job, so the experience click is queued even when the offering
            // attributes fail validation.
            trackExperienceEvent(
                context,
                sdkInstance,
                "MOE_PERSONALIZATION_MESSAGE_CLICKED",
                listOf(experienceAttribute),
                isInteractive
            )
        }
    } catch (t: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag trackOfferingEvent(): " }
    }
}

fun isValidOffering(attributes: Map<String, Any>): Boolean {
    return attributes.containsKey("moe_offering_id") && attributes.containsKey("moe_offering_name") &&
        attributes.containsKey("moe_offering_type") && attributes.containsKey("moe_decision_policy_id") &&
        attributes.containsKey("moe_decision_policy_name")
}
