/*
 * Fills a card with a pickup or drop-off location: title, address, phone, optional formatted time,
 * city and rental company logo. A tap on the phone number opens the dialer with that number.
 * bindLocation can be called again to rebind, and each call replaces the phone click listener.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tornevio.R
import com.tornevio.domain.model.DestinationLocationModel
import com.tornevio.databinding.LocationInfoViewBinding
import dates.DateFormatter
import extensions.convert
import extensions.layoutInflater
import extensions.loadImage
import java.time.LocalDateTime
import java.util.LinkedHashMap

class LocationInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val binding: LocationInfoViewBinding = LocationInfoViewBinding.inflate(layoutInflater, this)

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
     */
    private fun dial(phone: String) {
        Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$phone")
            ContextCompat.startActivity(context, this, null)
        }
    }

    fun bindLocation(
        location: DestinationLocationModel, time: LocalDateTime? = null, isDropOff: Boolean = false
    ) {
        binding.title.apply {
            setText(if (isDropOff) R.string.my_trips_location_info_drop_off else R.string.my_trips_location_info_pickup)
        }

        binding.address.text = location.address
        binding.phone.text = location.phoneNumber
        // A null time sets null text, clearing any time left from an earlier bind.
        binding.time.setText(time?.let { DateFormatter().format(it.convert())})
        binding.city.text = location.city

        binding.ivStartLogo.loadImage(location.rentalCompanyPictureUrl)

        // Ignores a tap that follows the previous one within 400 ms
        val phoneClicks = LinkedHashMap<Int, Long>()
        binding.phone.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            if (uptimeMillis - phoneClicks.getOrDefault(view.id, 0L) > 400L) {
                // Dials whatever the phone view shows at tap time, not a value captured from the
                // location passed in.
                dial(binding.phone.text.toString())
            }
            phoneClicks[view.id] = uptimeMillis
        }
    }
}
