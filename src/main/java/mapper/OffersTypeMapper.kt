package mapper

import com.tornevio.presentation.type.OffersType

/** The backend's offer type ("SPECIAL", "1_EURO", "EXPRESS", ...) as an [OffersType]; null when unknown. */
object OffersTypeMapper {
    fun fromValue(value: String?): OffersType? =
        OffersType.values().firstOrNull { it.name.removePrefix("OFFER_TYPE_").equals(value, ignoreCase = true) }
}
