// Stand-in for the MoEngage SDK (not served here): which plug-in integrates the SDK.
package com.moengage.core.internal.model

data class IntegrationMeta(val integrationType: String, val integrationVersion: String)
