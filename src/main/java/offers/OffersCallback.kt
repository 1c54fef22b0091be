package offers

import com.tornevio.domain.model.Offer

interface OffersCallback {
    /** The list was rebuilt for the pick-up mode [isPickUp] and should show the offer at [index]. */
    fun onOffersUpdated(index: Int, isPickUp: Boolean)

    fun onOfferClicked(offer: Offer)
}
