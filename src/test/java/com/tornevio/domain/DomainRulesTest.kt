/*
 * Checks rules of the domain models without any UI. It covers Parcelable round trips, when booking
 * options count as filled, the offer sort order, the pickup-today flags of search params, the
 * empty user, and how server names map to enums. Robolectric supplies the Android Parcel. The
 * shared fixtures are one station and one offer that starts there, and tests vary them with copy.
 */
package com.tornevio.domain

import android.os.Parcel
import android.os.Parcelable
import com.tornevio.core.locale.LocaleEnum
import com.tornevio.domain.model.Alert
import com.tornevio.domain.model.BookingRoute
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.domain.model.Fuel
import com.tornevio.domain.model.Insurance
import com.tornevio.domain.model.Note
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.OfferParams
import com.tornevio.domain.model.OptionsModel
import com.tornevio.domain.model.Product
import com.tornevio.domain.model.UserModel
import com.tornevio.domain.type.TripStatus
import com.tornevio.domain.type.UserRole
import com.tornevio.presentation.ui.destination.DestinationModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class DomainRulesTest {

    private val station = DestinationLocationModel(7, "Berlin", 52.5, 13.4, leadingTime = 60L)
    private val offer = Offer(
        id = 1, fromName = "Berlin", offerType = "SPECIAL", availableStart = LocalDateTime.of(2026, 12, 20, 9, 0),
        originStation = station, stations = listOf(station), offerGroup = null
    )

    /**
     * Writes the value into a fresh parcel, rewinds to the start and reads it back with creator;
     * without setDataPosition(0) the read would start after the written data. The parcel is
     * recycled after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelRoundTripsKeepNestedAndNullValues() {
        // The null field and the nested offer with its station list must survive the round trip,
        // compared through equals.
        val alert = Alert("a1", offer, true, null, 1_700_000_000_000L)
        assertEquals(alert, roundTrip(alert, Alert.CREATOR))

        val params = OfferParams(
            DestinationModel(departure = "Berlin", pickupDateMillis = 1_700_000_000_000L),
            offer = null, pickup = station, personalInfo = UserModel(name = "Ada", surname = "Lovelace")
        )
        assertEquals(params, roundTrip(params, OfferParams.CREATOR))
    }

    /**
     * Builds options with an all-null route and the fixture station at both ends, varying only
     * fuel, insurances and products; products default to null.
     */
    private fun options(fuel: List<Fuel> = emptyList(), insurances: List<Insurance> = emptyList(), products: List<Product>? = null) =
        OptionsModel(
            BookingRoute(null, null, null, null, null), 1, LocalDateTime.now(), station, station,
            insurances, products, null, fuel, Note(null, null)
        )

    @Test
    fun optionsAreFilledOnlyWithFuelInsuranceAndEveryMandatoryProduct() {
        val fuel = Fuel(1, "Full", null, null, null, null, null)
        val insurance = Insurance(1, null, null, null, null)
        val mandatory = Product(1, "Seat", null, null, null, mandatory = true, reimbersement = null)
        // Options with nothing offered count as filled. An unselected fuel or insurance makes them
        // unfilled, and so does an unselected mandatory product even when the insurance is
        // selected. Selecting one of each fills them.
        assertTrue(options().isFilled())
        assertFalse(options(fuel = listOf(fuel)).isFilled())
        assertFalse(options(insurances = listOf(insurance)).isFilled())
        assertFalse(options(insurances = listOf(insurance.copy(isSelected = true)), products = listOf(mandatory)).isFilled())
        assertTrue(
            options(
                fuel = listOf(fuel.copy(isSelected = true)), insurances = listOf(insurance.copy(isSelected = true)),
                products = listOf(mandatory.copy(isSelected = true))
            ).isFilled()
        )
    }

    @Test
    fun offersSortSpecialThenOneEuroThenExpressThenTheRest() {
        // SPECIAL maps to 1, 1_EURO to 2 and EXPRESS to 3, while STANDARD and a null type both map
        // to 4.
        assertEquals(listOf(1, 2, 3, 4, 4), listOf("SPECIAL", "1_EURO", "EXPRESS", "STANDARD", null).map { offer.copy(offerType = it).sortNumber })
    }

    @Test
    fun offerParamsTodayRulesFollowThePickupDateOfTheSearch() {
        val today = LocalDate.now()
        // Midnight today in the system zone is given as the search's pickup millis, so the params
        // derive today as their pickup date.
        val millis = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val params = OfferParams(DestinationModel(pickupDateMillis = millis))
        assertTrue(params.isPickupToday)
        // Without a drop-off date the same-day flag is false; a drop-off of today makes it true.
        assertFalse(params.isDropOffTodayAndPickUpInTheSameDay)
        assertTrue(params.copy(dropOffDate = today).isDropOffTodayAndPickUpInTheSameDay)
        // Moving the pickup to tomorrow clears the today flag.
        assertFalse(params.copy(pickupDate = today.plusDays(1)).isPickupToday)
    }

    @Test
    fun aUserIsEmptyOnlyWithoutNameSurnameAndEmail() {
        assertTrue(UserModel().isEmpty())
        assertFalse(UserModel(name = "Ada", surname = "Lovelace", mail = "ada@example.com").isEmpty())
    }

    @Test
    fun namesFromTheServerFallBackAsDocumented() {
        // An unknown language falls back to English and a null role name to NONE. A trip status is
        // matched by the display type "Cancelled", while the enum's own name gives null.
        assertEquals(LocaleEnum.DE, LocaleEnum.fromLanguage("de"))
        assertEquals(LocaleEnum.EN, LocaleEnum.fromLanguage("fr"))
        assertEquals(UserRole.AUTHORIZE, UserRole.fromName("AUTHORIZE"))
        assertEquals(UserRole.NONE, UserRole.fromName(null))
        assertEquals(TripStatus.CANCELED, TripStatus.fromType("Cancelled"))
        assertNull(TripStatus.fromType("CANCELED"))
    }
}
