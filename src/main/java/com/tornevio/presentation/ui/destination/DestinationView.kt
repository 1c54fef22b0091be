/*
 * A ConstraintLayout that shows departure and destination text fields and an optional pickup-date
 * field, all backed by an immutable DestinationModel. Every change goes through the private model
 * setter, which stores the new copy and re-renders all fields. Because of that, the set, clear and
 * swap operations always leave the UI matching the model. setListeners sends field taps to the
 * caller, and sends icon taps to local model edits followed by the reload callback, through a
 * debounce. The model survives state saving and restoring through DestinationSavedState.
 */
package com.tornevio.presentation.ui.destination

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.tornevio.R

import com.tornevio.databinding.ViewDestinationBinding

import extensions.ActionClickListener
import extensions.layoutInflater
import extensions.setText
import extensions.setVisible

import org.koin.core.component.KoinComponent


class DestinationView : ConstraintLayout, KoinComponent {
    private val binding = ViewDestinationBinding.inflate(layoutInflater, this)
    private val clearIcon: Drawable
    private val calendarIcon: Drawable

    /**
     * The setter is private, so outside code changes the model only through the set methods. Each
     * assignment triggers a full re-render.
     */
    var model: DestinationModel = DestinationModel()
        private set(value) {
            field = value
            renderModel(value)
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        clearIcon = resources.getDrawable(R.drawable.ic_clear_green, context.theme)
        calendarIcon = resources.getDrawable(R.drawable.ic_calendar, context.theme)
        attrs?.let {
            // Styled attribute index 0 controls the swap icon, and index 1 controls the pickup
            // icon and field. Both stay visible when the attribute is unset. The TypedArray is
            // recycled once it has been read.
            context.theme.obtainStyledAttributes(
                it, R.styleable.DestinationView, defStyle, -1
            ).apply {
                val showPickup = getBoolean(1, true)
                val showSwitch = getBoolean(0, true)
                binding.ivChange.setVisible(showSwitch)
                binding.ivPickup.setVisible(showPickup)
                binding.tilPickup.setVisible(showPickup)
                binding.tilPickup.setVisible(showPickup)
            }.recycle()
        }
    }

    fun setListeners(
        pickupListener: () -> Unit,
        departureListener: () -> Unit,
        destinationListener: () -> Unit,
        reloadListener: () -> Unit
    ) {
        // Field taps only notify the caller; they never edit the model here.
        binding.tilDeparture.editText?.setOnClickListener(ActionClickListener(departureListener))
        binding.tilDestination.editText?.setOnClickListener(ActionClickListener(destinationListener))
        binding.tilPickup.editText?.setOnClickListener(ActionClickListener(pickupListener))

        // Each icon tap edits the model first and then calls reloadListener, so the caller sees
        // the updated values.
        setDebouncedClickListener(binding.ivChange, reloadListener) { onChangeClicked() }
        setDebouncedClickListener(binding.ivDeparture, reloadListener) { clearDeparture() }
        setDebouncedClickListener(
            binding.ivDestination,
            reloadListener
        ) { clearDestination() }
        setDebouncedClickListener(binding.ivPickup, reloadListener) { clearPickup() }
        // Re-rendering here makes any model set before the listeners were wired appear at once.
        renderModel(model)
    }

    fun setPickup(pickupMillis: Long?) {
        model = model.copy(pickupDateMillis = pickupMillis)
    }

    fun setDeparture(text: String, id: Int?) {
        model = model.copy(departure = text, departureId = id)
    }

    fun setDestination(text: String, id: Int?) {
        model = model.copy(destination = text, destinationId = id)
    }

    private fun clearDeparture() {
        setDeparture("", null)
    }

    private fun clearDestination() {
        setDestination("", null)
    }

    private fun clearPickup() {
        setPickup(null)
    }

    private fun onChangeClicked() {
        // Texts and ids swap together so each text keeps its id. For example, departure "A"/1 and
        // destination "B"/2 become departure "B"/2 and destination "A"/1.
        model = model.copy(
            destination = model.departure,
            destinationId = model.departureId,
            departure = model.destination,
            departureId = model.destinationId
        )
    }

    /**
     * When enabled, the icon shows clearIcon and is clickable. When disabled, it shows toDrawable
     * and ignores taps.
     */
    private fun setIconState(iv: AppCompatImageView, disabled: Boolean, toDrawable: Drawable) {
        iv.isClickable = disabled.not()
        iv.setImageDrawable(
            when (!disabled) {
                true -> clearIcon
                false -> toDrawable
            }
        )
    }

    /**
     * The departure and destination clear icons appear only for non-blank text, so a value of "  "
     * hides them. A null pickup date shows the calendar icon and cannot be tapped. A set date
     * shows a tappable clear icon.
     */
    private fun renderModel(model: DestinationModel) {
        binding.tilDeparture.setText(model.departure)
        binding.ivDeparture.setVisible(model.departure.isBlank().not())
        binding.tilDestination.setText(model.destination)
        binding.ivDestination.setVisible(model.destination.isBlank().not())

        binding.tilPickup.setText(model.dotDateOrNull)
        val disabledToPickup = model.pickupDateMillis == null
        setIconState(binding.ivPickup, disabledToPickup, calendarIcon)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superSaveInstance = super.onSaveInstanceState()
        // If the superclass returns null, null is returned and the model is not saved. Any
        // exception falls back to the plain superclass state.
        return try {
            superSaveInstance?.let {
                DestinationSavedState(it).apply {
                    model = this@DestinationView.model
                }
            } ?: superSaveInstance
        } catch (_: Exception) {
            superSaveInstance
        }

    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        try {
            if (state is DestinationSavedState) {
                // The wrapped superState is unwrapped because the superclass expects its own state
                // object. Assigning model afterwards re-renders the restored values.
                super.onRestoreInstanceState(state.superState)
                model = state.model
            } else {
                super.onRestoreInstanceState(state)
            }
        } catch (_: Exception) {
            super.onRestoreInstanceState(state)
        }
    }
}

// Ignores clicks on the same view that come within 400 ms of the previous one.
private fun setDebouncedClickListener(
    target: View,
    reloadListener: () -> Unit,
    action: () -> Unit
) {
    // A new map is created on each call, so calling setListeners again resets the click history
    // for that view.
    val lastClickTimes = mutableMapOf<Int, Long>()
    target.setOnClickListener { view ->
        val uptimeMillis = SystemClock.uptimeMillis()

        val lastClickTime = lastClickTimes.getOrDefault(view.id, 0L)

        // The comparison is strict and the stored time updates even on ignored clicks. A first
        // click at uptime 1000 passes against the default 0. A click at 1300 is ignored (300 ms)
        // and stores 1300, so a click at 1650 is also ignored (350 ms).
        val enoughTimePassed = uptimeMillis - lastClickTime > 400

        if (enoughTimePassed) {
            action.invoke()

            reloadListener.invoke()
        }

        lastClickTimes[view.id] = uptimeMillis
    }
}
