/*
 * Shows a trip's vehicle details: the pickup and drop-off cities, the vehicle class, gear type and
 * picture, the rental conditions and an availability window. The presenter is injected with the
 * trip from the navigation arguments, and observeData passes each non-null car model to
 * populateCarData. That method fills in texts, puts numeric conditions into string templates and
 * sets up a throttled tap on the contact name that opens the dialer. It then calls bindCarSpecs,
 * which hides each spec row whose source field is null. setupViews is empty, so all view wiring
 * happens once per emitted model.
 */
package com.tornevio.presentation.components.trips.vehicle.info

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.ViewBindingProperty
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentVehicleInfoBinding
import com.tornevio.domain.model.TripCarModel
import config.ConfigInstaller
import config.HostConfig
import dates.DateFormatter
import extensions.collectIn
import extensions.loadImage
import extensions.setVisible
import kotlinx.coroutines.flow.filterNotNull
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import utils.StringFormatter
import vehicleinfo.VehicleInfoPresenter

class VehicleInfoFragment : BaseFragment<VehicleInfoPresenter>(R.layout.fragment_vehicle_info, VehicleInfoPresenter::class) {
    private val bindingDelegate: ViewBindingProperty<VehicleInfoFragment, FragmentVehicleInfoBinding> =
        viewBinding(FragmentVehicleInfoBinding::bind)
    private val binding: FragmentVehicleInfoBinding by bindingDelegate
    private val argsDelegate: Lazy<VehicleInfoFragmentArgs> = navArgs<VehicleInfoFragmentArgs>()
    private val args: VehicleInfoFragmentArgs by argsDelegate
    /**
     * The trip argument is passed as the injection parameter, so the navigation arguments are read
     * when viewModel is first used.
     */
    override val viewModel: VehicleInfoPresenter by inject(parameters = { parametersOf(args.trip) })

    init {
        ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
    }

    override fun setupViews() {
    }

    override fun observeData() {
        lifecycleScope.collectIn(viewModel.carData().filterNotNull(), ::populateCarData)
    }

    /**
     * Each icon and its text view share one condition. The driving-licence row follows minAge,
     * while the min-age row follows minDriversAge. The availability row needs both start and end
     * to be present.
     */
    private fun bindCarSpecs(carModel: TripCarModel) = with(binding) {
        mtvCarName.setVisible(carModel.vehicleClass != null)
        mtvCarType.setVisible(carModel.gearType != null)
        ivAvailable.setVisible(carModel.availableStart != null && carModel.availableEnd != null)
        mtvAvailable.setVisible(carModel.availableStart != null && carModel.availableEnd != null)
        ivFuelPolicy.setVisible(carModel.fuelPolicy != null)
        mtvFuelPolicy.setVisible(carModel.fuelPolicy != null)
        ivOveruseTax.setVisible(carModel.freeKm != null)
        mtvOveruseTax.setVisible(carModel.freeKm != null)
        ivMinAge.setVisible(carModel.minDriversAge != null)
        mtvMinAge.setVisible(carModel.minDriversAge != null)
        ivDeposit.setVisible(carModel.deposit != null)
        mtvDeposit.setVisible(carModel.deposit != null)
        ivMaxRentalPeriod.setVisible(carModel.period != null)
        mtvMaxRentalPeriod.setVisible(carModel.period != null)
        ivDrivingLicense.setVisible(carModel.minAge != null)
        mtvDrivingLicense.setVisible(carModel.minAge != null)
    }


    /**
     * Runs for every emitted model, so the contact click listener and its throttle map are
     * replaced on each emission.
     */
    private fun populateCarData(carModel: TripCarModel) = with(binding) {
        cityPickUpFrom.text = carModel.pickupCity
        cityDropOffFrom.text = carModel.dropOffCity
        carSubtitleFrom.text = carModel.roadDescription
        mtvCarName.text = carModel.vehicleClass
        mtvCarType.text = carModel.gearType
        ivCar.loadImage(
            carModel.vehiclePictureUrl
        )
        // Fuel policy and free-km texts are assigned only when present, so a null leaves the
        // earlier text in place. bindCarSpecs then hides that row.
        carModel.fuelPolicy?.let {
            mtvFuelPolicy.text = it
        }
        carModel.freeKm?.let {
            mtvOveruseTax.text = it
        }
        // A null minDriversAge becomes the string "null" in the template. That row is hidden by
        // bindCarSpecs, and the same holds for period and minAge below.
        mtvMinAge.text =
            StringFormatter.format(
                getString(R.string.my_account_vehicle_info_min_age),
                carModel.minDriversAge.toString()
            )
        mtvDeposit.text = carModel.deposit
        mtvMaxRentalPeriod.text =
            StringFormatter.format(
                getString(R.string.my_account_vehicle_info_rental_length),
                carModel.period.toString()
            )
        mtvDrivingLicense.text =
            StringFormatter.format(
                getString(R.string.my_account_vehicle_info_driving_licence),
                carModel.minAge.toString()
            )
        // The text is set only when both dates exist, and a new DateFormatter is built for each
        // date.
        if (carModel.availableStart != null && carModel.availableEnd != null) {
            mtvAvailable.text = getString(
                R.string.available,
                DateFormatter().format(carModel.availableStart),
                DateFormatter().format(carModel.availableEnd)
            )
        }
        // Clicks on the same view within 400 ms of the previous one are ignored
        val lastClickTimes = LinkedHashMap<Int, Long>()
        mtvContactName.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                // The number dialed is whatever text the contact view shows at the moment of the
                // click.
                dialPhone(mtvContactName.text.toString())
            }
            lastClickTimes[view.id] = uptimeMillis
        }
        // Visibility is applied after all texts are set, so hidden rows may still hold formatted
        // text.
        bindCarSpecs(carModel)
    }

    private fun dialPhone(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        // The text is appended unescaped after the tel: scheme. ACTION_DIAL opens the dialer with
        // the number filled in but does not place the call.
        intent.data = Uri.parse("tel:$phoneNumber")
        ContextCompat.startActivity(requireContext(), intent, null)
    }
}
