/*
 * Converts UserVerificationAuthTokenRequest to and from a flat JSON object with six required keys.
 * One plain String adapter is shared by the five string fields, and a second adapter handles the
 * verification type. fromJson gathers values in any key order and builds the request only once the
 * object is closed. toJson always writes the six keys in one fixed order, and the
 * userVerificationType property travels under the key "authorizationType".
 */
package com.salesforce.android.smi.network.internal.dto.request.userVerification

import com.salesforce.android.smi.network.api.auth.UserVerificationToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserVerificationAuthTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserVerificationAuthTokenRequest>() {

    /**
     * selectName returns the position of a name in this list, so the when branches in fromJson
     * must keep the same order; index 4, for example, is "authorizationType".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "orgId", "developerName","deviceId", "capabilitiesVersion", "authorizationType", "customerIdentityToken",
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orgId")
    private val userVerificationTypeAdapter: JsonAdapter<UserVerificationToken.UserVerificationType> =
        moshi.adapter(UserVerificationToken.UserVerificationType::class.java, emptySet(), "userVerificationType")


    /**
     * Unknown keys are skipped, an explicit null for a known key throws at once, and a repeated
     * key keeps its last value. A missing key throws only after endObject, in argument order, so
     * {"orgId":"a"} fails on developerName.
     */
    override fun fromJson(reader: JsonReader): UserVerificationAuthTokenRequest {
        var orgId: String? = null
        var developerName: String? = null
        var deviceId: String? = null
        var capabilitiesVersion: String? = null
        var authorizationType: UserVerificationToken.UserVerificationType? = null
        var customerIdentityToken: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> orgId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("orgId", "orgId", reader)
                1 -> developerName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("developerName", "developerName", reader)
                2 -> deviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceId", "deviceId", reader)
                3 -> capabilitiesVersion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("capabilitiesVersion", "capabilitiesVersion", reader)
                4 -> authorizationType = userVerificationTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("userVerificationType", "authorizationType", reader)
                5 -> customerIdentityToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("customerIdentityToken", "customerIdentityToken", reader)
            }
        }
        reader.endObject()
        return UserVerificationAuthTokenRequest(
            orgId = orgId ?: throw Util.missingProperty("orgId", "orgId", reader),
            developerName = developerName ?: throw Util.missingProperty("developerName", "developerName", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            capabilitiesVersion = capabilitiesVersion ?: throw Util.missingProperty("capabilitiesVersion", "capabilitiesVersion", reader),
            userVerificationType = authorizationType ?: throw Util.missingProperty("userVerificationType", "authorizationType", reader),
            customerIdentityToken = customerIdentityToken ?: throw Util.missingProperty("customerIdentityToken", "customerIdentityToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, request: UserVerificationAuthTokenRequest?) {
        if (request == null) {
            // A null request is rejected here, so writing null needs the adapter wrapped with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("orgId")
        stringAdapter.toJson(writer, request.orgId)

        writer.name("developerName")
        stringAdapter.toJson(writer, request.developerName)

        writer.name("deviceId")
        stringAdapter.toJson(writer, request.deviceId)

        writer.name("capabilitiesVersion")
        stringAdapter.toJson(writer, request.capabilitiesVersion)

        writer.name("authorizationType")
        userVerificationTypeAdapter.toJson(writer, request.userVerificationType)

        writer.name("customerIdentityToken")
        stringAdapter.toJson(writer, request.customerIdentityToken)

        writer.endObject()
    }

    /**
     * The builder capacity of 54 is the exact label length: 21 characters for
     * "GeneratedJsonAdapter(", 32 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("UserVerificationAuthTokenRequest").append(')')
    }
}
