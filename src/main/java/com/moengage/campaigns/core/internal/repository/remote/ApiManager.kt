/*
 * Sends a batch of universal link clicks as a POST to the v1/sdk/track/click path under the
 * instance's base URI. The core request builder builds the request with the caller's encryption
 * key and the interceptor handlers. The payload is serialised to a JSON object for the body, the
 * caller's headers are added, and RestClient executes the request. Any error along the way is
 * logged and returned as a ResponseFailure, so callers always get a NetworkResponse back.
 */
package com.moengage.campaigns.core.internal.repository.remote

import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.core.internal.utils.getDefaultJsonSerializer
import kotlinx.serialization.json.JsonObject

internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>
) {

    private val tag = "CAMPAIGNS_CORE_1.4.0_ApiManager"

    fun syncUniversalLinkClicks(request: UniversalLinkClickTrackRequestData): NetworkResponse {

        return try {
            sdkInstance.logger.log {
                "$tag syncUniversalLinkClicks(): "
            }

            // appendEncodedPath adds the path as given, without escaping its slashes.
            val endPoint =
                getBaseUriBuilder(sdkInstance)
                    .appendEncodedPath("v1/sdk/track/click")
                    .build()

            // Signature encryption is off for this call, but the network data encryption key still
            // comes from the request. The JsonObject cast throws if the payload serialises to
            // another JSON type, and that error lands in the catch below.
            val requestBuilder = getBaseRequestBuilder(
                baseUrl = endPoint,
                type = RequestType.POST,
                sdkInstance = sdkInstance,
                networkDataEncryptionKey = request.networkDataEncryptionKey,
                interceptorRequestHandlers = interceptorRequestHandlers,
                useSignatureEncryption = false
            )
                .addBody(getDefaultJsonSerializer().encodeToJsonElement(request.payload) as JsonObject)
                .addHeaders(request.headers)

            val baseRequest = requestBuilder.build()
            // RestClient's response, whether success or failure, is returned as is; only a thrown
            // error is replaced.
            RestClient(baseRequest, sdkInstance).executeRequest()
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                level = Logger.ERROR,
                throwable = e,
                message = {
                    "$tag syncUniversalLinkClicks(): "
                }
            )
            // Code -100 with an empty body is the value given for any error caught here.
            ResponseFailure(-100, "")
        }
    }
}
