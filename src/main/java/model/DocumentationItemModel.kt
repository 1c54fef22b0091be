package model

import com.google.gson.annotations.SerializedName

/** A documentation step of a trip: 0 is the pickup, 1 the drop-off. */
data class DocumentationItemModel(
    @SerializedName("documentationId") val documentationId: Int,
    @SerializedName("isCompleted") val isCompleted: Boolean
)
