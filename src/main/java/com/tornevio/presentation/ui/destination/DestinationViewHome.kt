/*
 * Shows a trip search bar with departure, destination and pick-up date fields, plus home toggles
 * and a filter icon, all inflated into this layout. It holds a DestinationModel: each public
 * mutator replaces the model with an edited copy, the model setter redraws the text fields, and
 * the mutator then refreshes the reset icons. bindListeners wires the caller's callbacks and must
 * run after any of the set*HomeClickListener calls, because it replaces their listeners. The model
 * survives recreation through a saved state that wraps the superclass state.
 */
package com.tornevio.presentation.ui.destination

import extensions.ActionClickListener
import extensions.getText
import extensions.hide
import extensions.layoutInflater
import extensions.setClickListener
import extensions.setResetVisibility
import extensions.setText
import extensions.setVisible
import extensions.show
import android.content.Context
import android.os.Parcelable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.tornevio.R
import com.tornevio.databinding.ViewHomeBinding
import org.koin.core.component.KoinComponent

/**
 * Compound view whose children come from ViewHomeBinding; the single mutable state it owns is the
 * model and the mIsPickUp flag.
 */
class DestinationViewHome @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Declared before model, so binding already exists whenever the model setter calls
     * renderModel.
     */
    private val binding: ViewHomeBinding =
        ViewHomeBinding.inflate(layoutInflater, this)

    /**
     * The initializer assigns the backing field directly and bypasses the setter, so nothing is
     * rendered at construction; bindListeners renders the initial model explicitly.
     */
    var model: DestinationModel = DestinationModel()
        private set(value) {
            field = value
            renderModel(value)
        }

    var mIsPickUp: Boolean = true
        private set

    init {
        attrs?.let {
            // Styleable indices follow the attribute order in R.styleable.DestinationViewHome:
            // index 0 is read as direction visibility and index 1 as pick-up visibility, and both
            // default to true. Without attrs the layout's own visibility stands. recycle() returns
            // the TypedArray once it has been read.
            with(context.theme.obtainStyledAttributes(attrs, R.styleable.DestinationViewHome, defStyleAttr, -1)) {
                val pickUpVisible = getBoolean(1, true)
                val directionVisible = getBoolean(0, true)

                binding.ivChange.setVisible(directionVisible)
                binding.ivPickup.setVisible(pickUpVisible)
                binding.mtvPickup.setVisible(pickUpVisible)
                binding.tilPickup.setVisible(pickUpVisible)
                binding.vPickup.setVisible(pickUpVisible)
                recycle()
            }
        }
    }

    /**
     * Highlighted look for a text toggle: selection background with green text. setUnselectedText
     * undoes it.
     */
    private fun setSelection(view: MaterialTextView) {
        view.setBackgroundResource(R.drawable.bg_destination_selection_input)
        view.setTextColor(resources.getColor(R.color.green))
    }

    private fun setSelection(view: AppCompatImageView) {
        view.setBackgroundResource(R.drawable.bg_destination_selection_input)
        view.setColorFilter(resources.getColor(R.color.green))
    }

    /**
     * Pick-up text is first set to dotDateOrNull and then overwritten with a range only when both
     * dates are present, so a missing drop-off leaves just the pick-up date.
     */
    private fun renderModel(model: DestinationModel) {
        binding.tilDeparture.setText(model.departure)
        binding.tilDestination.setText(model.destination)
        binding.tilPickup.setText(model.dotDateOrNull)
        if (model.dotDateOrNull != null && model.dropDotDateOrNull != null) {
            binding.tilPickup.setText(formatDateRange(model.dotDateOrNull!!, model.dropDotDateOrNull!!))
        }
    }

    /**
     * Collapses equal endpoints: "A" and "B" give "A - B", while "A" and "A" give "A".
     */
    private fun formatDateRange(pickupDate: String, dropoffDate: String): String {
        return if (pickupDate != dropoffDate) {
            "$pickupDate - $dropoffDate"
        } else {
            pickupDate
        }
    }

    private fun setUnselectedIcon(view: AppCompatImageView) {
        view.setBackgroundResource(R.drawable.ripple_destination_selection_outline)
        view.setColorFilter(resources.getColor(R.color.white))
    }

    private fun setUnselectedText(view: MaterialTextView) {
        view.setBackgroundResource(R.drawable.ripple_destination_selection_outline)
        view.setTextColor(resources.getColor(R.color.white))
    }

    /**
     * Empties the departure text and nulls its id and coordinates without firing any reload
     * callback, unlike the icon-driven onDepartureCleared. updateResetButtons is needed because
     * the model setter redraws text only.
     */
    fun clearDeparture() {
        model = model.copy(
            departure = "",
            departureId = null,
            departureLatitude = null,
            departureLongitude = null
        )
        updateResetButtons()
    }

    fun clearDestination() {
        model = model.copy(
            destination = "",
            destinationId = null,
            destinationLatitude = null,
            destinationLongitude = null
        )
        updateResetButtons()
    }

    /**
     * Nulls both timestamps, so updateResetButtons will hide the pick-up reset icon.
     */
    fun clearPickupDates() {
        model = model.copy(
            pickupDateMillis = null,
            dropOffDateMillis = null
        )
        updateResetButtons()
    }

    fun setPickUpMode(set: Boolean) {
        setInitSelectionView(set)
    }

    /**
     * Both toggles are reset first, so exactly one of pick-up or drop-off ends up highlighted.
     */
    fun setInitSelectionView(isPickUp: Boolean) {
        setUnselectedText(binding.mtvPickupHome)
        setUnselectedText(binding.mtvDropoffHome)
        if (isPickUp) {
            setSelection(binding.mtvPickupHome)
        } else {
            setSelection(binding.mtvDropoffHome)
        }
    }

    /**
     * When deselected, the label text is nulled as well as hidden, so a later selection always
     * shows the new title.
     */
    fun setFilterSelection(isSelected: Boolean, title: String) {
        if (isSelected) {
            setSelection(binding.ivFilter)
            binding.ivFilterSelection.text = title
            binding.ivFilterSelection.show()
        } else {
            setUnselectedIcon(binding.ivFilter)
            binding.ivFilterSelection.text = null
            binding.ivFilterSelection.hide()
        }
    }

    /**
     * Replaces the whole model, which re-renders it, then syncs the reset icons.
     */
    fun bindModel(destinationModel: DestinationModel) {
        this.model = destinationModel
        updateResetButtons()
    }

    fun setDepartureHomeClickListener(action: () -> Unit) {
        // Each call builds a fresh timestamp map, so debouncing is per listener instance. A later
        // bindListeners call replaces this listener.
        binding.mtvDepartureHome.setOnClickListener(DebouncedDepartureClickListener(mutableMapOf(), delay = 400L, binding.mtvDepartureHome, action))
    }

    fun setPickupHomeClickListener(action: () -> Unit) {
        binding.mtvPickupHome.setOnClickListener(DebouncedPickupClickListener(mutableMapOf(), delay = 400L, binding.mtvPickupHome, action))
    }

    fun setDropoffHomeClickListener(action: () -> Unit) {
        binding.mtvDropoffHome.setOnClickListener(DebouncedClickListener(mutableMapOf(), delay = 400L, binding.mtvDropoffHome, action))
    }

    /**
     * A view keeps a single click listener, so calling this after the set*HomeClickListener
     * methods replaces their debounced listeners on mtvPickupHome and mtvDropoffHome. The pick-up
     * field's edit text and mtvPickup both trigger pickupListener.
     */
    fun bindListeners(
        pickupListener: () -> Unit,
        departureListener: () -> Unit,
        destinationListener: () -> Unit,
        departureResetListener: () -> Unit,
        destinationResetListener: () -> Unit,
        pickupResetListener: () -> Unit,
        reloadListener: () -> Unit,
        filterListener: () -> Unit,
        showPickupListener: () -> Unit,
        showDropoffListener: () -> Unit
    ) {
        binding.tilDeparture.editText?.setOnClickListener(ActionClickListener(departureListener))
        binding.tilDestination.editText?.setOnClickListener(ActionClickListener(destinationListener))
        binding.tilPickup.editText?.setOnClickListener(ActionClickListener(pickupListener))

        binding.ivDepartureReset.setOnClickListener(ActionClickListener(departureResetListener))
        binding.ivDestinationReset.setOnClickListener(ActionClickListener(destinationResetListener))
        binding.ivPickupReset.setOnClickListener(ActionClickListener(pickupResetListener))

        binding.mtvPickup.setOnClickListener(ActionClickListener(pickupListener))

        binding.ivFilter.setOnClickListener(ActionClickListener(filterListener))

        // These four icons run private handlers that change the model and call reloadListener only
        // when there was something to swap or clear.
        binding.ivChange.setClickListener { onSwapClick(reloadListener) }
        binding.ivDeparture.setClickListener { onDepartureCleared(reloadListener) }
        binding.ivDestination.setClickListener { onDestinationCleared(reloadListener) }
        binding.ivPickup.setClickListener { onPickupDateCleared(reloadListener) }

        // Bind home list click listeners
        binding.mtvPickupHome.setOnClickListener(ActionClickListener(showPickupListener))
        binding.mtvDropoffHome.setOnClickListener(ActionClickListener(showDropoffListener))

        // Needed because the initial model was never rendered by the setter.
        renderModel(model)
    }

    /**
     * Runs only if at least one side has an id. Example: departure "A"/1 and destination "B"/null
     * become departure "B"/null and destination "A"/1. The copy arguments read the old model
     * before the setter assigns the new one, so the swap needs no temporaries beyond the pairs.
     */
    private fun onSwapClick(onReload: () -> Unit) {
        if (model.departureId != null || model.destinationId != null) {
            val (newDeparture, newDepartureId) = model.destination to model.destinationId
            val (newDeparturelat, newDepartureLong) = model.destinationLatitude to model.destinationLongitude
            model = model.copy(
                departure = newDeparture,
                departureId = newDepartureId,
                destination = model.departure,
                destinationId = model.departureId,
                departureLatitude = newDeparturelat,
                departureLongitude = newDepartureLong,
                destinationLatitude = model.departureLatitude,
                destinationLongitude = model.departureLongitude
            )
            onReload.invoke()
        }
    }

    /**
     * A null or blank departure is left alone and triggers no reload.
     */
    private fun onDepartureCleared(onReload: () -> Unit) {
        if (model.departure != null && model.departure!!.isNotBlank()) {
            setDeparture("", null, null, null)
            onReload.invoke()
        }
    }

    private fun onDestinationCleared(onReload: () -> Unit) {
        if (model.destination != null && model.destination!!.isNotBlank()) {
            setDestination("", null, null, null)
            onReload.invoke()
        }
    }

    /**
     * Checks only the pick-up timestamp: a model with only a drop-off timestamp is not cleared
     * here.
     */
    private fun onPickupDateCleared(onReload: () -> Unit) {
        if (model.pickupDateMillis != null) {
            setPickupDates(null, null)
            onReload.invoke()
        }
    }

    /**
     * The id and coordinates are taken as given; passing nulls with a non-empty text is accepted.
     */
    fun setDeparture(text: String, id: Int?, latitude: Double?, longitude: Double?) {
        model = model.copy(departure = text, departureId = id, departureLatitude = latitude, departureLongitude = longitude)
        updateResetButtons()
    }

    fun setDestination(text: String, id: Int?, latitude: Double?, longitude: Double?) {
        model = model.copy(destination = text, destinationId = id, destinationLatitude = latitude, destinationLongitude = longitude)
        updateResetButtons()
    }

    fun setPickupDates(pickup: Long?, dropOff: Long?) {
        model = model.copy(pickupDateMillis = pickup, dropOffDateMillis = dropOff)
        updateResetButtons()
    }

    /**
     * Icons are chosen from the text currently in the fields, not from the model. Focus then
     * overrides one icon: with hasFocus and pick-up mode, the departure icon becomes the selected
     * variant whatever its text, and otherwise the destination icon does.
     */
    fun updateSearchIcons(isPickupMode: Boolean, hasFocus: Boolean) {
        if (binding.tilDeparture.getText().isEmpty()) {
            binding.ivDeparture.setImageResource(R.drawable.ic_search_pickup)
        } else {
            binding.ivDeparture.setImageResource(R.drawable.ic_search_pickup_filled)
        }
        if (binding.tilDestination.getText().isEmpty()) {
            binding.ivDestination.setImageResource(R.drawable.ic_search_dropoff)
        } else {
            binding.ivDestination.setImageResource(R.drawable.ic_search_dropoff_filled)
        }
        if (hasFocus) {
            if (isPickupMode) {
                binding.ivDeparture.setImageResource(R.drawable.ic_search_pickup_selected)
            } else {
                binding.ivDestination.setImageResource(R.drawable.ic_search_dropoff_selected)
            }
        }
    }

    fun setDirectionBarVisible(visible: Boolean) {
        binding.clDirectionBar.setVisible(visible)
    }

    /**
     * The pick-up reset icon is visible when either timestamp is set.
     */
    fun updateResetButtons() {
        binding.ivDepartureReset.setResetVisibility(model.departure)
        binding.ivDestinationReset.setResetVisibility(model.destination)
        binding.ivPickupReset.setVisible(model.pickupDateMillis != null || model.dropOffDateMillis != null)
    }

    /**
     * If the superclass returns null state, null is returned and the model is not saved.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return superState?.let {
            DestinationSavedState(it).apply { model = this@DestinationViewHome.model }
        }
    }

    /**
     * Restoring through the model setter redraws the fields. Any other state type is passed to the
     * superclass untouched.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is DestinationSavedState) {
            super.onRestoreInstanceState(state.superState)
            model = state.model
            updateResetButtons()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Only stores the flag, which is exposed through the public getter of mIsPickUp.
     */
    fun setIsPickUp(isPickUp: Boolean) {
        this.mIsPickUp = isPickUp
    }

    /** The map of stations: the pick-up button is highlighted. */
    fun showMap() = setInitSelectionView(true)

    /** The map of drop-off stations: the drop-off button is highlighted. */
    fun showDropOffs() = setInitSelectionView(false)

    // Ignores clicks that come within [delay] ms of the previous click on the same view id.
    private class DebouncedPickupClickListener(
        private val map: MutableMap<Int, Long>,
        private val delay: Long,
        private val target: View,
        private val listener: () -> Unit
    ) : OnClickListener {
        // uptimeMillis is unaffected by wall-clock changes. On the first click lastTime is 0, so
        // the click passes once uptime exceeds delay.
        override fun onClick(view: View) {
            val currentTime = SystemClock.uptimeMillis()
            val lastTime = map.getOrDefault(view.id, 0L)

            // The timestamp is stored even for ignored clicks, so steady tapping faster than every
            // 400 ms keeps being suppressed after the first tap.
            if (currentTime - lastTime > delay) {
                // The cast requires the clicked view to be a MaterialTextView; otherwise it throws
                // before the listener runs.
                view as MaterialTextView
                listener.invoke()
            }
            map[view.id] = currentTime
        }
    }

    /**
     * Same debounce as DebouncedPickupClickListener: clicks within delay ms of the last click on
     * the same view id are dropped.
     */
    private class DebouncedDepartureClickListener(
        private val map: MutableMap<Int, Long>,
        private val delay: Long,
        private val target: View,
        private val listener: () -> Unit
    ) : OnClickListener {
        override fun onClick(view: View) {
            val currentTime = SystemClock.uptimeMillis()
            val lastTime = map.getOrDefault(view.id, 0L)

            if (currentTime - lastTime > delay) {
                view as MaterialTextView
                listener.invoke()
            }
            map[view.id] = currentTime
        }
    }

    /**
     * Same debounce logic, used for the drop-off toggle.
     */
    private class DebouncedClickListener(
        private val map: MutableMap<Int, Long>,
        private val delay: Long,
        private val target: View,
        private val listener: () -> Unit
    ) : OnClickListener {
        /**
         * A separate map per instance means clicks on other views never suppress this one.
         */
        override fun onClick(view: View) {
            val currentTime = SystemClock.uptimeMillis()
            val lastTime = map.getOrDefault(view.id, 0L)

            if (currentTime - lastTime > delay) {
                view as MaterialTextView
                listener.invoke()
            }
            map[view.id] = currentTime
        }
    }
}
