/*
 * Connects a fragment's destination view to two event channels. typeFlow carries the
 * DestinationType whose selector should open, and modelFlow carries the view's current model. The
 * helper attaches itself to the fragment's lifecycle when it is constructed. ON_CREATE listens for
 * fragment results keyed by destinationKey.name, ON_START finds the view and sets its listeners,
 * and ON_DESTROY drops the view. A pickup click builds a PickupDatePicker through Koin, seeded
 * with the view's pickup date, and shows it in the child fragment manager.
 */
package com.tornevio.presentation.utils.helper.destination

import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope

import com.tornevio.R
import com.tornevio.domain.model.RideModel
import com.tornevio.presentation.type.DestinationKey
import com.tornevio.presentation.type.DestinationType
import com.tornevio.presentation.ui.destination.DestinationModel
import com.tornevio.presentation.ui.destination.DestinationView

import events.EventChannel
import extensions.collectIn
import extensions.findView

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf

import picker.PickupDatePicker


class DestinationHelper(
    private val fragment: Fragment,
    private val destinationKey: DestinationKey
) : LifecycleObserver, KoinComponent {

    private val lifecycleScope = fragment.lifecycleScope
    private var destinationView: DestinationView? = null
    /**
     * Throws if read before ON_START has found the view or after ON_DESTROY has cleared it. The
     * result listener and the click callbacks both depend on it.
     */
    private val requireDestinationView get() = destinationView!!
    val typeFlow = EventChannel<DestinationType>()
    val modelFlow = EventChannel<DestinationModel>()

    init {
        fragment.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        // A result is applied only when the bundle holds both keys. A null ride changes nothing in
        // the view, but the model is still posted.
        fragment.setFragmentResultListener(destinationKey.name) { _, bundle ->
            if (bundle.containsKey("DESTINATION_TYPE_EXTRA_KEY")
                && bundle.containsKey("DESTINATION_VALUE_EXTRA_KEY")
            ) {
                val type = bundle.getSerializable("DESTINATION_TYPE_EXTRA_KEY") as DestinationType
                val ride = bundle.getParcelable<RideModel>("DESTINATION_VALUE_EXTRA_KEY")
                applySavedDestination(type, ride)
                // Launched after applySavedDestination, so the posted model already includes any
                // restored ride.
                lifecycleScope.launch {
                    modelFlow.postEvent(requireDestinationView.model)
                }
            }
        }
    }

    private fun applySavedDestination(type: DestinationType, ride: RideModel?) {
        val view = requireDestinationView
        ride?.let {
            when (type) {
                // The ride's name and id go to the departure or the destination slot, depending on
                // type.
                DestinationType.DEPARTURE -> view.setDeparture(it.name, it.id)
                DestinationType.DESTINATION -> view.setDestination(it.name, it.id)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        destinationView = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        // Looked up again on each ON_START, so the listeners and the picker provider always refer
        // to the view found most recently.
        destinationView = fragment.findView(R.id.destination_view)
        val view = requireDestinationView

        // The view gets the same listener that the pickup path calls after each selection, so both
        // emit through emitCurrentModel.
        val reloadListener = this::emitCurrentModel

        // Reads view.model.pickupDateMillis only when Koin resolves the picker, which happens on
        // the first access to helper.
        val pickupDateTimeProvider = { pickupDateTime(view) }
        // resolved through the view's own Koin scope when it has one, else through the root scope
        val helper: Lazy<PickupDatePicker> = lazy {
            view.getKoin().get(PickupDatePicker::class, null, pickupDateTimeProvider)
        }

        view.setListeners(
            { onPickupClick(helper, view, reloadListener) },
            { onDepartureClick() },
            { onDestinationClick() },
            reloadListener,
        )
    }

    private fun bindEventsAndShow(
        helper: Lazy<PickupDatePicker>,
        view: DestinationView,
        reloadListener: () -> Unit
    ) {
        // Each pickup selection first updates the view and then emits the model through
        // reloadListener. The picker's flow is collected once, when the picker is made.
        if (!helper.isInitialized()) lifecycleScope.collectIn(this.getHelper(helper).pickupFlow()) {
            view.setPickup(it)
            reloadListener()
        }
        // The check above has made sure the picker's flow is collected once, so each click only
        // shows the same lazily built picker.
        this
            .getHelper(helper)
            .show(fragment.childFragmentManager)
    }

    private fun emitCurrentModel() {
        // Posts without launching a coroutine, so this can be called directly from a
        // plain listener callback.
        modelFlow.postEvent(requireDestinationView.model)
    }

    private fun pickupDateTime(
        view: DestinationView
    ) = parametersOf(view.model.pickupDateMillis)

    /**
     * Reading value builds the picker the first time and returns that same instance on every later
     * call.
     */
    private fun getHelper(helper: Lazy<PickupDatePicker>) = helper.value
    private fun onPickupClick(
        helper: Lazy<PickupDatePicker>,
        view: DestinationView,
        reloadListener: () -> Unit
    ) {
        bindEventsAndShow(helper, view, reloadListener)
    }

    private fun onDepartureClick() {
        openSelector(DestinationType.DEPARTURE)
    }

    private fun onDestinationClick() {
        openSelector(DestinationType.DESTINATION)
    }

    private fun openSelector(type: DestinationType) {
        // Posted from a coroutine in the fragment's lifecycleScope, which is cancelled when that
        // lifecycle is destroyed.
        lifecycleScope.launch { typeFlow.postEvent(type) }
    }
}
