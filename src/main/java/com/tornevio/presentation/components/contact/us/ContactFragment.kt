/*
 * Shows a grid of contacts from the view model and, when a trip arrives in the navigation
 * arguments, the pickup location's address, phone, logo and today's opening hours. setupViews sets
 * an optional title, binds the trip once and configures the grid, while observeViewModel pushes
 * every contacts emission into the adapter. findOpeningHours prefers a matching special entry over
 * the weekly list. Tapping the phone number opens the dialer with it filled in.
 */
package com.tornevio.presentation.components.contact.us

import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentContactBinding
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.domain.model.TripModel
import config.ConfigInstaller
import config.HostConfig
import contactadapter.ContactAdapter
import contactviewmodel.ContactBaseViewModel
import decoration.GridSpacingItemDecoration
import extensions.collectIn
import extensions.isNotNullOrEmpty
import extensions.loadImage
import extensions.setClickListener
import extensions.show
import java.time.LocalDate

class ContactFragment : BaseFragment<ContactBaseViewModel>(R.layout.fragment_contact, ContactBaseViewModel::class) {

    private val binding by viewBinding(FragmentContactBinding::bind)

    private val args by navArgs<ContactFragmentArgs>()

    private val toolbarController = ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())

    private val adapter = ContactAdapter()

    override fun setupViews() {
        // -1 means no title was passed, so no title is set.
        if (args.titleResId != -1) toolbarController.setTitle(getString(args.titleResId))
        // Without a trip, this code never shows the contact info block, and only the grid is
        // filled.
        if (args.trip != null) {
            val trip = args.trip!!
            bindTrip(trip)
        }

        binding.rvContacts.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            adapter = this@ContactFragment.adapter
            // The span count of 3 must match the one passed to the spacing decoration below, or
            // the gaps are computed for the wrong number of columns.
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(
                GridSpacingItemDecoration(
                    3, resources.getDimensionPixelSize(R.dimen._8sdp)
                )
            )
        }
    }

    private fun bindTrip(trip: TripModel) {
        binding.run {
            clContactInfo.show()
            tvAddress.text = trip.pickup.address
            tvOpeningTimesTitle.text = this@ContactFragment.context?.getText(R.string.contact_opening_times)
            val openingHours =
                findOpeningHours(trip.pickup, LocalDate.now())
                    ?: "Closed"
            tvOpeningTimes.text = openingHours
            mtvNumber.text = trip.pickup.phoneNumber
            ivLogo.loadImage(trip.pickup.rentalCompanyPictureUrl)
            mtvNumber.setClickListener {
                if (trip.pickup.phoneNumber.isNotNullOrEmpty()) {
                    dialNumber(trip.pickup.phoneNumber!!)
                }
            }
        }
    }

    override fun observeViewModel() {
        lifecycleScope.collectIn(viewModel.contacts, adapter::notifyItems)
    }

    private fun dialNumber(phoneNnumber: String) {

        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNnumber")
        ContextCompat.startActivity(requireContext(), intent, null)

    }

    // Special opening hours for the matching weekday win over the regular weekly hours.
    private fun findOpeningHours(
        item: DestinationLocationModel, selectedDate: LocalDate
    ): String? {
        var hours: String? = null
        if (!item.specialOpeningHours.isNullOrEmpty()) {
            item.specialOpeningHours?.forEach {

                // The date range is inclusive at both ends, and entries missing either bound are
                // skipped.
                if (it.startDate != null && it.endDate != null &&
                    !selectedDate.isBefore(it.startDate) && !selectedDate.isAfter(it.endDate)
                ) {
                    val day = selectedDate.dayOfWeek

                    // The comparison ignores case against the enum name, so an entry of Friday
                    // matches FRIDAY; the first match ends the search even if its hours turn out
                    // empty.
                    if (it.dayOfTheWeek?.lowercase() == day.name.lowercase()) {
                        hours = it.openingHours?.let { origionalHours ->
                            if (origionalHours.isNotEmpty()) {
                                if (origionalHours.contains(";")) {
                                    // Only the text before the first semicolon is kept, so
                                    // "09:00-12:00;14:00-18:00" becomes "09:00-12:00".
                                    origionalHours.split(";")[0]
                                } else {
                                    origionalHours
                                }
                            } else {
                                null
                            }
                        }

                        return hours
                    }

                }

            }

            // DayOfWeek values run from 1 for Monday to 7 for Sunday, so Sunday reads index 6; a
            // list that is null or too short yields null.
            hours = item.hours?.getOrNull(selectedDate.dayOfWeek.value - 1)
        } else {
            hours = item.hours?.getOrNull(selectedDate.dayOfWeek.value - 1)
        }
        return hours
    }

    companion object
}
