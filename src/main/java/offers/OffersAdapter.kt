/*
 * Shows a list of offers that submit replaces as a whole. Each row shows the two station names,
 * the available dates as day and month, a label for the offer type and the price. A tap passes
 * that row's offer to the callback.
 */
package offers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.databinding.ItemOfferBinding
import com.tornevio.domain.model.Offer
import com.tornevio.presentation.type.OffersType
import mapper.OffersTypeMapper
import java.time.format.DateTimeFormatter

/** The offers of a route: stations, available dates, type and price; a tap hands the offer to [callback]. The same list serves both pick-up modes. */
class OffersAdapter(
    isPickUp: Boolean = true,
    private val callback: OffersCallback
) : RecyclerView.Adapter<OffersAdapter.Holder>() {

    /**
     * Callers can read an offer by position, but only submit replaces the list.
     */
    var items: List<Offer> = emptyList()
        private set

    fun submit(offers: List<Offer>) {
        items = offers
        // There is no diffing, so every visible row is rebound, even when the list is unchanged.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemOfferBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        val offer = items[position]
        val context = root.context
        tvRoute.text = context.getString(R.string.offer_route, offer.fromNameOrEmpty, offer.toNameOrEmpty)
        // A null start or end date puts an empty string in its place.
        tvDates.text = context.getString(
            R.string.offer_dates, offer.availableStart?.format(DAY).orEmpty(), offer.availableEnd?.format(DAY).orEmpty()
        )
        tvType.text = context.getString(
            when (OffersTypeMapper.fromValue(offer.offerType)) {
                OffersType.OFFER_TYPE_1_EURO -> R.string.offer_type_1_euro
                OffersType.OFFER_TYPE_SPECIAL -> R.string.offer_type_special
                OffersType.OFFER_TYPE_EXPRESS -> R.string.offer_type_express
                else -> R.string.offer_type_standard
            }
        )
        tvPrice.text = offer.priceDisplay
        // The listener captures this row's offer, so a rebind replaces it with the new one.
        root.setOnClickListener { callback.onOfferClicked(offer) }
    }

    class Holder(val binding: ItemOfferBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        /**
         * Formats as two-digit day and month, each followed by a dot, with no year.
         */
        val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.")
    }
}
