/*
 * Connects a fragment's destination view to observers through event channels, driven by the
 * fragment's lifecycle. On create it registers a fragment-result listener under
 * destinationKey.name. On start it looks up the view and binds its click listeners, and on destroy
 * it drops the view again. Clicks post requests for a selector type, a date, filters or
 * pickup/drop-off mode on the fragment's lifecycleScope. Selection results and clears first change
 * the view, then post the view's current model on modelFlow.
 */
package com.tornevio.presentation.utils.helper.destination

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.tornevio.R
import com.tornevio.domain.model.FilterResponse
import com.tornevio.domain.model.RideModel
import com.tornevio.presentation.type.DestinationKey
import com.tornevio.presentation.type.DestinationType
import com.tornevio.presentation.ui.destination.DestinationModel
import com.tornevio.presentation.ui.destination.DestinationViewHome
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import events.EventChannel
import extensions.findView
import picker.PickupDatePicker

class DestinationHelperHome(
    private val fragment: Fragment,
    private val destinationKey: DestinationKey
) : LifecycleObserver, KoinComponent {
    /**
     * Set only between ON_START and ON_DESTROY; every handler reaches it through view(), so a call
     * outside that window throws.
     */
    private var view: DestinationViewHome? = null

    /**
     * Stays null until setFilters is called, and filterClicked then posts that null on filterFlow.
     */
    private var filters: FilterResponse? = null

    private val scope = fragment.lifecycleScope
    val typeFlow = EventChannel<DestinationType>()
    val filterFlow = EventChannel<FilterResponse?>()
    /**
     * Carries the pickup date in millis for the date picker, or null when the model has none.
     */
    val dateFlow = EventChannel<Long?>()

    val modelFlow = EventChannel<DestinationModel>()

    /**
     * Carries true for pickup mode and false for drop-off mode, posted after the view has already
     * been switched.
     */
    val initSelectionFlow = EventChannel<Boolean>()

    // Observe the fragment's lifecycle once all fields are set up
    init {
        fragment.lifecycle.addObserver(this)
    }

    /**
     * Posts directly rather than inside scope.launch as the clear and selection paths do.
     */
    private fun pushCurrentModel() {
        modelFlow.postEvent(view().model)
    }

    /**
     * Wraps the current pickup millis as Koin parameters for the PickupDatePicker injection in
     * onStart.
     */
    private fun pickupDateState(destinationView: DestinationViewHome) = parametersOf(destinationView.model.pickupDateMillis)

    private fun pickUpClicked() {
        showPickUp()
    }

    private fun dropOffClicked() {
        showDropOff()
    }

    private fun dateClicked(destinationView: DestinationViewHome) {
        openDatePicker(destinationView.model.pickupDateMillis)
    }

    private fun departureClicked() {
        openSelector(DestinationType.DEPARTURE)
    }

    private fun destinationClicked() {
        openSelector(DestinationType.DESTINATION)
    }

    private fun clearDepartureClicked() {
        clearDeparture()
    }

    private fun clearDestinationClicked() {
        clearDestination()
    }

    private fun clearPickupClicked() {
        clearPickup()
    }

    private fun openFilter(fil: FilterResponse?) {
        scope.launch {
            filterFlow.postEvent(fil)
        }
    }

    private fun filterClicked() {
        openFilter(filters)
    }

    private fun openDatePicker(date: Long?) {
        scope.launch {
            dateFlow.postEvent(date)
        }
    }

    private fun openSelector(destinationType: DestinationType) {
        scope.launch {
            typeFlow.postEvent(destinationType)
        }
    }

    private fun showDropOff() {
        view().setInitSelectionView(false)
        scope.launch {
            initSelectionFlow.postEvent(false)
        }
    }

    private fun showPickUp() {
        view().setInitSelectionView(true)
        scope.launch {
            initSelectionFlow.postEvent(true)
        }
    }

    /**
     * Acts only when both extras are present; a bundle missing either key is ignored without any
     * event.
     */
    private fun handleSelectionResult(requestKey: String, bundle: Bundle) {
        if (bundle.containsKey(
                "DESTINATION_TYPE_EXTRA_KEY"
            ) && bundle.containsKey("DESTINATION_VALUE_EXTRA_KEY")
        ) {
            val destinationType = bundle.getSerializable("DESTINATION_TYPE_EXTRA_KEY") as DestinationType
            val destinationValue = bundle.getParcelable<RideModel>("DESTINATION_VALUE_EXTRA_KEY")
            applySelection(destinationType, destinationValue)
            // Runs even when the parcelable was null, so observers get the unchanged model in that
            // case.
            scope.launch { modelFlow.postEvent(view().model) }

        }
    }


    /**
     * Rebinds the view from an outside model without posting on modelFlow, unlike the clear and
     * selection paths.
     */
    fun selectModel(model: DestinationModel) {
        view().bindModel(model)
    }

    private fun clearDeparture() {
        view().clearDeparture()
        scope.launch { modelFlow.postEvent(view().model) }
    }

    private fun clearDestination() {
        view().clearDestination()
        scope.launch { modelFlow.postEvent(view().model) }
    }

    private fun clearPickup() {
        view().clearPickupDates()
        scope.launch { modelFlow.postEvent(view().model) }
    }

    /**
     * Returns the value it applied. For example, a DEPARTURE result with a RideModel copies name,
     * id, latitude and longitude into the departure fields, while a null value leaves the view
     * untouched and returns null.
     */
    private fun applySelection(destinationType: DestinationType, destinationValue: RideModel?): RideModel? {
        val destinationView = view()
        return destinationValue?.also {
            when (destinationType) {
                DestinationType.DEPARTURE -> destinationView.setDeparture(
                    it.name,
                    it.id,
                    it.latitude,
                    it.longitude
                )

                DestinationType.DESTINATION -> destinationView.setDestination(
                    it.name,
                    it.id,
                    it.latitude,
                    it.longitude
                )
            }
        }
    }

    /**
     * Throws NullPointerException when called before ON_START or after ON_DESTROY.
     */
    private fun view() = view!!

    /**
     * Lifecycle
     */

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        // Registered on ON_CREATE so results sent under this key reach handleSelectionResult.
        fragment.setFragmentResultListener(destinationKey.name) { requestKey, bundle ->
            handleSelectionResult(requestKey, bundle)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        view = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart(){
        // Looked up again on every start, so the listeners are bound to the current view instance.
        view = fragment.findView(R.id.destination_view)
        with(view()) {
            // Lazily resolved through the view's Koin scope, parameterised with the pickup date
            val pickupDateDependency: PickupDatePicker by inject { pickupDateState(this) }

            // The pickup listener passes this view, so dateClicked reads pickupDateMillis at click
            // time rather than at bind time.
            bindListeners(
                pickupListener = { dateClicked(this) },
                departureListener = { departureClicked() },
                destinationListener = { destinationClicked() },
                departureResetListener = { clearDepartureClicked() },
                destinationResetListener = { clearDestinationClicked() },
                pickupResetListener = { clearPickupClicked() },
                reloadListener =  { pushCurrentModel() },
                filterListener = { filterClicked() },
                showPickupListener = { pickUpClicked() },
                showDropoffListener = { dropOffClicked() }

            )
        }
    }

    /**
     * Stores the filters that the next filter click will post; nothing is emitted here.
     */
    fun setFilters(filters: FilterResponse) {
        this.filters = filters
    }
}
