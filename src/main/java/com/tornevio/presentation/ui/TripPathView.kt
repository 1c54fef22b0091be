/*
 * Fills a route card with a distance line, pick-up and drop-off names and a date sub-view, from
 * either a TripModel or an Offer. Both setData overloads feed the same private setters. The
 * TripModel overload shows the date view and the Offer overload hides it, so the last call decides
 * whether dates appear.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tornevio.R
import com.tornevio.databinding.TripPathViewBinding
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.TripModel
import extensions.hide
import extensions.layoutInflater
import extensions.show

class TripPathView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The two-argument generated inflate adds the layout's views directly under this view, so no
     * extra wrapper layout sits in between.
     */
    private val binding = TripPathViewBinding.inflate(layoutInflater, this)

    init {
        // Fills the parent's width and wraps its height. A parent that assigns its own params when
        // adding the view replaces these.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setBackgroundResource(R.drawable.bg_trip_path)
    }

    fun setData(model: TripModel) {
        setDistance(model.roadDescription)
        setPickUp(model.pickup.city)
        setDropOff(model.dropoff.city)
        binding.cvDateView.setData(model)
        binding.cvDateView.show()
    }

    fun setData(model: Offer) {
        val distance = model.distance
        val amountOfTime = model.amountOfTime
        // The text is built only when both values are present. For example, a known distance with
        // a null time gives null, and setDistance then hides the label.
        val roadDescription =
            if (distance != null && amountOfTime != null) DistanceFormatter.format(
                distance to amountOfTime
            ) else null

        setDistance(roadDescription)
        setPickUp(model.fromName)
        setDropOff(model.toName)
        binding.cvDateView.hide()
    }

    private fun setDistance(text: String?) {
        // A null text hides the distance label, and a text shows it again.
        text?.let { binding.distance.text = it; binding.distance.show() } ?: binding.distance.hide()
    }

    private fun setPickUp(text: String?) {
        // A missing name shows a dash, so the field never stays empty or keeps text from an
        // earlier call.
        binding.pickUp.text = text ?: "—"
    }

    private fun setDropOff(text: String?) {
        binding.dropOff.text = text ?: "—"
    }
}
