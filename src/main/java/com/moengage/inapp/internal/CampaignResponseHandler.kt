/*
 * Turns failed in-app campaign fetches into repository updates and delivery statistics. Server
 * status and code pairs pick the action: 410 with E001 counts a control-group show, 412 with E002
 * marks the campaign inactive and triggers a segment re-evaluation sync, and parsing failures and
 * other errors are recorded as delivery stats. A single-campaign path reads the code from the raw
 * error body. The batch path sorts every error campaign into a bucket first, then applies each
 * bucket, refreshing the repository cache after the state writes. The batch path then logs
 * campaigns beyond the payload limit as priority-stage failures.
 */
package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.inapp.internal.model.CampaignsPayload
import com.moengage.inapp.internal.model.SyncType
import com.moengage.inapp.internal.model.meta.CampaignState
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.network.CampaignError
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.CampaignsRequest
import com.moengage.inapp.internal.repository.InAppRepository
import org.json.JSONObject

/**
 * This class will handle the response received from server while fetching campaigns.
 * */
internal class CampaignResponseHandler(
    private val sdkInstance: SdkInstance,
    private val repository: InAppRepository,
) {

    private val tag = "InApp_9.9.1_CampaignResponseHandler"

    /**
     * Handle failed campaigns here.
     */
    fun handleCampaignPayloadError(error: CampaignError, request: CampaignRequest, context: Context) {
        sdkInstance.logger.log {
            "$tag handleCampaignPayloadError() : Campaign: ${request.campaignId}, Error: $error"
        }
        val deliveryLogger = InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
        // The parsing check comes first, so it wins over any status code, but only when a campaign
        // context exists; for example, a parsing error with code 410 and no context goes on to
        // handleServerError.
        if (error.hasParsingException && request.campaignContext != null) {
            deliveryLogger.updateStatForCampaign(
                request.campaignContext,
                "DLV_MAND_PARM_MIS"
            )
        } else if (error.code == 410 || error.code == 412) {
            // The 410 and 412 bodies are read for E001 or E002; other body codes lead to no
            // action.
            handleServerError(error.message, request.campaignId, context)
        } else if (error.code == 409 || error.code == 200) {
            // do nothing
        } else if (request.campaignContext != null) {
            // Any other code, such as 500, is recorded as an API failure, but only when a context
            // exists; without one nothing is recorded.
            deliveryLogger.updateStatForCampaign(
                request.campaignContext,
                "DLV_API_FLR"
            )
        }
    }

    /**
     * When failed to fetch campaigns, then handle failed campaigns here.
     * */
    fun handleCampaignsPayloadError(error: CampaignError, request: CampaignsRequest) {
        sdkInstance.logger.log { "$tag handleCampaignsPayloadError() : will bulk log. Error: $error" }
        val deliveryLogger = InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
        // An empty request list skips the parsing branch, so the else branch bulk-logs that empty
        // list as an API failure.
        if (error.hasParsingException && request.campaigns.isNotEmpty()) {
            deliveryLogger.bulkLogging(request.campaigns, "DLV_MAND_PARM_MIS")
        } else deliveryLogger.bulkLogging(request.campaigns, "DLV_API_FLR")
    }

    fun handleFailedCampaigns(
        campaignsPayload: CampaignsPayload,
        request: CampaignsRequest,
        context: Context
    ) {
        sdkInstance.logger.log {
            "$tag handleFailedCampaigns() : "
        }
        sdkInstance.logger.log {
            "$tag handleFailedCampaigns() : processing campaigns server. Size: " +
                "${campaignsPayload.errorCampaigns.size}, \ncampaigns: ${campaignsPayload.errorCampaigns}"
        }
        // Server error campaigns are handled before the priority-stage logging, and both use the
        // same request list.
        processServerErrorCampaigns(campaignsPayload, request, context)

        logPriorityStageFailure(campaignsPayload, request)
    }

    internal fun processSegmentReEvaluation(errorResponse: String, campaignId: String, context: Context) {
        try {
            sdkInstance.logger.log {
                "$tag processSegmentReEvaluation() : Campaign id: $campaignId, error response: $errorResponse"
            }
            // The status write is followed by a cache refresh so the inactive state is visible
            // before the meta sync starts; errorResponse is only logged.
            repository.updateCampaignStatus(campaignId, "IN_ACTIVE")
            repository.updateCache()
            InAppInstanceProvider.getControllerForInstance(sdkInstance)
                .syncInAppMeta(context, SyncType.SEGMENT_RE_EVALUATION)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag processSegmentReEvaluation() : " }
        }
    }

    private fun processSegmentReEvaluationBatch(campaignIds: List<String>, context: Context) {
        try {
            sdkInstance.logger.log {
                "$tag processSegmentReEvaluationBatch() : Campaign ids: $campaignIds"
            }
            // Every id is marked inactive first, then a single cache refresh and a single sync
            // cover the whole batch.
            campaignIds.forEach {
                repository.updateCampaignStatus(it, "IN_ACTIVE")
            }
            repository.updateCache()
            InAppInstanceProvider.getControllerForInstance(sdkInstance)
                .syncInAppMeta(context, SyncType.SEGMENT_RE_EVALUATION)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag processSegmentReEvaluationBatch() : " }
        }
    }

    internal fun updateCampaignStateForControlGroup(campaignId: String) {
        sdkInstance.logger.log {
            "$tag updateCampaignStateForControlGroup() : Campaign: $campaignId"
        }
        // An id not found in the repository returns without any state or cache change.
        val meta = repository.getCampaignById(campaignId) ?: return
        // Counts the control-group response as a show: showCount goes from 2 to 3, the last-shown
        // time becomes now, and the clicked flag is kept.
        val state = CampaignState(
            meta.state.showCount + 1,
            currentSeconds(),
            meta.state.isClicked
        )
        repository.updateCampaignState(state, campaignId)
        repository.updateCache()
    }

    private fun updateCampaignStateForControlGroupBatch(campaignIds: List<String>) {
        sdkInstance.logger.log {
            "$tag updateCampaignStateForControlGroupBatch() : Campaign ids: $campaignIds"
        }
        // Missing campaigns are skipped. The cache is not refreshed here;
        // processServerErrorCampaigns refreshes it after all buckets are applied.
        campaignIds.forEach {
            val meta = repository.getCampaignById(it) ?: return@forEach
            val state = CampaignState(
                meta.state.showCount + 1,
                currentSeconds(),
                meta.state.isClicked
            )
            repository.updateCampaignState(state, it)
        }
    }

    /**
     * Parses and handles errorResponse received while loading campaign..
     */
    private fun handleServerError(errorResponse: String, campaignId: String, context: Context) {
        // A blank body carries no code, so nothing is changed.
        if (errorResponse.isBlank())
            return

        try {
            // A missing code defaults to an empty string, which matches neither branch; a body
            // that is not valid JSON throws and is logged below.
            val errorCode = JSONObject(errorResponse).optString("code", "")
            if (errorCode == "E002") {
                processSegmentReEvaluation(errorResponse, campaignId, context)
            } else if (errorCode == "E001") {
                updateCampaignStateForControlGroup(campaignId)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag handleServerError() : " }
        }
    }

    /**
     * Identify failed campaigns. Based on the error status and code a campaign is handled as
     * 1. control group, 2. segmentation restriction, 3. payload parsing failure, 4. delivery failure.
     * */
    private fun processServerErrorCampaigns(
        campaignsPayload: CampaignsPayload,
        campaignsRequest: CampaignsRequest,
        context: Context
    ) {
        sdkInstance.logger.log { "$tag processServerErrorCampaigns() : " }
        val segmentRestrictedCampaigns = mutableListOf<String>()
        val controlGroupCampaigns = mutableListOf<String>()

        val parsingErrorCampaigns = mutableListOf<InAppCampaign>()
        val networkFailureCampaigns = mutableListOf<InAppCampaign>()

        for (errorCampaign in campaignsPayload.errorCampaigns) {
            try {
                // first throws when no requested campaign has this id, so the catch skips that
                // entry. The lookup runs before classification, so even control-group and segment
                // entries need a match.
                val campaign = campaignsRequest.campaigns.first { it.campaignMeta.campaignId == errorCampaign.campaignId }
                // Status and code must both match; for example, 410 with E002 matches no earlier
                // branch and ends up as a delivery failure.
                if (errorCampaign.status == 410 && "E001" == errorCampaign.code) {
                    controlGroupCampaigns.add(errorCampaign.campaignId)
                } else if (errorCampaign.status == 412 && errorCampaign.code == "E002") {
                    segmentRestrictedCampaigns.add(errorCampaign.campaignId)
                } else if (errorCampaign.status == 2001) {
                    // payload parsing failed
                    parsingErrorCampaigns.add(campaign)
                } else if (errorCampaign.status == 409 || errorCampaign.status == 200) {
                    // do nothing
                } else {
                    // Any status not handled above, including 410 or 412 with an unexpected code,
                    // is recorded as an API failure.
                    networkFailureCampaigns.add(campaign)
                }
            } catch (e: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag processServerErrorCampaigns(): " }
            }
        }

        if (controlGroupCampaigns.isNotEmpty()) {
            updateCampaignStateForControlGroupBatch(controlGroupCampaigns)
        }

        if (segmentRestrictedCampaigns.isNotEmpty()) {
            processSegmentReEvaluationBatch(segmentRestrictedCampaigns, context)
        }

        if (parsingErrorCampaigns.isNotEmpty()) {
            val deliveryLogger = InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
            parsingErrorCampaigns.forEach { campaign ->
                val campaignContext = campaign.campaignMeta.campaignContext
                // Parsing failures can only be recorded through a campaign context; without one,
                // only an error log is written.
                if (campaignContext != null) {
                    deliveryLogger.updateStatForCampaign(
                        campaignContext,
                        "DLV_MAND_PARM_MIS"
                    )
                } else {
                    sdkInstance.logger.log(LogLevel.ERROR) {
                        "$tag processServerErrorCampaigns(): couldn't log payload parsing error"
                    }
                }
            }
        }

        if (networkFailureCampaigns.isNotEmpty()) {
            val deliveryLogger = InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
            networkFailureCampaigns.forEach {
                deliveryLogger.updateStatForCampaign(it, "DLV_API_FLR")
            }
        }

        // One refresh covers the control-group writes, which do not refresh on their own; the
        // segment batch has already refreshed, so it refreshes again here.
        if (controlGroupCampaigns.isNotEmpty() || segmentRestrictedCampaigns.isNotEmpty()) {
            repository.updateCache()
        }
    }

    private fun logPriorityStageFailure(
        campaignsPayload: CampaignsPayload,
        campaignsRequest: CampaignsRequest
    ) {
        sdkInstance.logger.log { "$tag logPriorityStageFailure() : logging priority stage failure" }

        // Splits by position against the payload limit: with limit 2 and five requested campaigns,
        // indices 0 and 1 are eligible and indices 2 to 4 are not. A limit of 0 makes all
        // ineligible, with empty id lists.
        val (highPriorityEligible, highPriorityIneligible) = campaignsRequest.campaigns
            .withIndex().partition {
                it.index < campaignsPayload.limit
            }

        val campaignIds = highPriorityEligible.map { it.value.campaignMeta.campaignId }
        // Uses the formatted id when a campaign context exists and falls back to the plain
        // campaign id otherwise, so both lists line up one to one with the eligible campaigns.
        val formattedIds = highPriorityEligible.map {
            it.value.campaignMeta.campaignContext?.formattedCampaignId
                ?: it.value.campaignMeta.campaignId
        }

        highPriorityIneligible.forEach {
            // Each campaign beyond the limit is logged once, carrying the ids of all eligible
            // campaigns that took priority over it.
            InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).logHighPriorityCampaignsAvailableError(
                it.value,
                "PRT_HIGH_PRT_CMP_AVL",
                campaignIds = campaignIds,
                formattedIds = formattedIds
            )
        }
    }
}
