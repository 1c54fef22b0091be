/*
 * Shows the rental options step, with lists for deductible insurances, protections, fuel and
 * extras. Each adapter's selection callback forwards the tapped item to
 * OptionsViewModel.updateSelection. The fragment collects the view model's options flow and
 * redraws the lists, alert states and info actions from every non-null OptionsModel. It separately
 * collects the user model to keep a validity flag that is later passed to goToSummary. The confirm
 * button's enabled state is recomputed after each options update and each toggle of the conditions
 * checkbox.
 */
package com.tornevio.presentation.components.options

import adapters.ExtrasAdapter
import adapters.FuelAdapter
import adapters.InsuranceAdapter
import adapters.ProtectionAdapter
import analytics.Analytics
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.tornevio.R
import com.tornevio.domain.model.DamageDescriptionsList
import com.tornevio.domain.model.Fuel
import com.tornevio.domain.model.Insurance
import com.tornevio.domain.model.OptionsModel
import com.tornevio.domain.model.Product
import com.tornevio.domain.model.UserModel
import com.tornevio.databinding.FragmentOptionsBinding
import config.ConfigInstaller
import config.HostConfig
import extensions.addSpacing
import extensions.collectIn
import extensions.safeNavigate
import extensions.scrollToBottom
import extensions.setEnabledState
import extensions.setResult
import extensions.setSafeOnClickListener
import extensions.show
import kotlinx.coroutines.flow.filterNotNull
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class OptionsFragment : BaseFragment<OptionsViewModel>(
    layoutId = R.layout.fragment_options,
    viewModelClass = OptionsViewModel::class
) {

    /**
     * Starts false and changes only when the user model flow emits a non-null value, so
     * goToSummary receives false until that happens.
     */
    private var userDataValid: Boolean = false
    private val args: OptionsFragmentArgs by navArgs()
    /**
     * Built with the navigation args' params, and createPresenter returns this same instance.
     */
    private val optionsViewModel: OptionsViewModel by inject { parametersOf(args.params) }
    private val binding by viewBinding(FragmentOptionsBinding::bind)
    /**
     * Each adapter holds a method reference, so a tap becomes one updateSelection call carrying a
     * single named argument.
     */
    private val insuranceAdapter = InsuranceAdapter(::selectInsurance)
    private val protectionAdapter = ProtectionAdapter(::selectProtection)
    private val fuelAdapter = FuelAdapter(::selectFuel)
    private val extrasAdapter = ExtrasAdapter(::selectExtraProduct)
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    init {
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, so the "options" event is logged again whenever the fragment is
        // recreated.
        Analytics.instance.logEvent(requireContext(), "options")
    }

    private fun selectInsurance(insurance: Insurance) =
        optionsViewModel.updateSelection(insurance = insurance)

    private fun selectProtection(product: Product) {
        optionsViewModel.updateSelection(insuranceProduct = product)
    }

    private fun selectExtraProduct(product: Product) {
        optionsViewModel.updateSelection(product = product)
    }

    private fun selectFuel(fuel: Fuel) {
        optionsViewModel.updateSelection(fuel = fuel)
    }

    private fun updateConfirmButton() {
        // The result is false when no options value exists yet, or when the options are filled but
        // the box is unchecked; it is true only when isFilled() holds and the box is checked.
        binding.mbConfirm.setEnabledState(optionsViewModel.options.value?.let {
            it.isFilled() && binding.cbConfirmConditions.isChecked
        } ?: false)
    }

    override fun createPresenter() = optionsViewModel

    override fun setupViews() {
        binding.run {
            rvDeductible.adapter = insuranceAdapter
            rvProtections.adapter = protectionAdapter
            rvFuel.adapter = fuelAdapter
            rvExtras.adapter = extrasAdapter
            rvDeductible.addSpacing(
                true, resources.getDimensionPixelOffset(R.dimen._16sdp), 0, 0, 0
            )
            rvProtections.addSpacing(
                true, resources.getDimensionPixelOffset(R.dimen._16sdp), 0, 0, 0
            )
            rvFuel.addSpacing(
                true, resources.getDimensionPixelOffset(R.dimen._16sdp), 0, 0, 0
            )
            rvExtras.addSpacing(
                true, resources.getDimensionPixelOffset(R.dimen._16sdp), 0, 0, 0
            )
            // The damage header starts with both its alert and info states off, and nothing else
            // in this fragment changes them.
            ohvDamage.setAlertState(false)
            ohvDamage.setInfoState(false)
            cbConfirmConditions.setOnCheckedChangeListener(::onConditionsToggled)
            // Sets the initial state before any options arrive, which is false while options.value
            // is still null.
            updateConfirmButton()
            // With the conditions checked, the click passes the latest userDataValid to the view
            // model. Otherwise it marks the checkbox text red and scrolls down so the user can see
            // it.
            mbConfirm.setSafeOnClickListener {
                if (binding.cbConfirmConditions.isChecked) {
                    optionsViewModel.goToSummary(userDataValid)
                } else {
                    // Highlight the unchecked conditions and scroll down to them
                    binding.cbConfirmConditions.setTextColor(Color.RED)
                    binding.nestedScrollView.scrollToBottom()
                }
            }
            // The !! throws if the header layout contains no cancel_booking view.
            bHeader.headerLayout.findViewById<AppCompatImageView>(R.id.cancel_booking)!!
                .setOnClickListener(::onCancelBookingClicked)
        }
    }

    private fun onConditionsToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        // Resets the red highlight from the confirm click on every toggle, in either direction,
        // and then re-evaluates the button.
        binding.cbConfirmConditions.setTextColor(Color.BLACK)
        updateConfirmButton()
    }

    private fun onCancelBookingClicked(view: View) {
        navController.safeNavigate(OptionsFragmentDirections.actionCancelBooking())
    }

    override fun observeState() {
        lifecycleScope.apply {
            // filterNotNull drops nulls, so populateData and processIsUserDataValid only ever
            // receive real models.
            collectIn(optionsViewModel.options.filterNotNull(), ::populateData)
            collectIn(optionsViewModel.userModel.filterNotNull(), ::processIsUserDataValid)
        }
    }

    private fun populateData(it: OptionsModel) {
        binding.run {
            // An empty list skips both setItems and show, so the adapter keeps whatever it last
            // held and the group keeps its current visibility.
            if (it.insurances.isNotEmpty()) {
                insuranceAdapter.setItems(it.insurances)
                groupDeductible.show()
            }
            // The alert shows while no insurance is selected. An empty list also raises it,
            // because any on an empty list is false.
            ohvDeductible.setAlertState(!it.insurances.any { it1 -> it1.isSelected })
            ohvDeductible.setInfoAction { showDeductibleInfo(it) }
            if (it.fuel.isNotEmpty()) {
                fuelAdapter.setItems(it.fuel)
                groupFuel.show()
                // Unlike the deductible info action, this one is attached only when the fuel list
                // is non-empty.
                ohvFuel.setInfoAction { showFuelDetails(it) }
            }
            ohvFuel.setAlertState(!it.fuel.any { fuel -> fuel.isSelected })
            it.insuranceProducts?.let { insuranceProducts ->
                protectionAdapter.setItems(insuranceProducts)
                groupProtections.show()
            }
            // The protections header never shows an alert, whatever is selected.
            ohvProtections.setAlertState(false)
            ohvProtections.setInfoAction { showProtectionsInfo(it) }
            it.products?.let { rentProducts ->
                extrasAdapter.setItems(rentProducts)
                groupExtras.show()
            }
            // The alert shows only when at least one mandatory product exists and one of them is
            // unselected. For example, one mandatory product selected plus one unselected gives
            // true. Null products, or none mandatory, give false.
            ohvProducts.setAlertState(it.products?.filter { rentProduct -> rentProduct.mandatory }
                ?.takeIf { rentProducts -> rentProducts.isNotEmpty() }
                ?.any { rentProduct -> !rentProduct.isSelected }
                ?: false
            )
            ohvProducts.setInfoAction { showExtrasInfo(it) }
            // The HTML note is reduced to plain text. When the text is null, tvVat keeps its
            // previous content.
            if (it.note.text != null) {
                tvVat.text = Html.fromHtml(it.note.text).toString()
            }
            // Selections can change isFilled(), so the button is re-evaluated after each redraw.
            updateConfirmButton()
        }
    }

    /**
     * The deductible, protections and extras info screens all share the damage descriptions
     * destination. Each passes its own title and only its own list, with the insurances given as
     * the positional second argument.
     */
    private fun showDeductibleInfo(model: OptionsModel) {
        navController.safeNavigate(
            OptionsFragmentDirections.actionToDamageDescriptions(
                DamageDescriptionsList(
                    getString(R.string.deductible_info),
                    model.insurances
                )
            )
        )
    }

    private fun showFuelDetails(model: OptionsModel) {
        // The fuel list is passed to the details destination as an array.
        navController.safeNavigate(
            OptionsFragmentDirections.actionToFuelDetails(model.fuel.toTypedArray())
        )
    }

    private fun showProtectionsInfo(model: OptionsModel) {
        navController.safeNavigate(
            OptionsFragmentDirections.actionToDamageDescriptions(
                DamageDescriptionsList(
                    getString(R.string.products_info),
                    products = null,
                    insuranceProducts = model.insuranceProducts
                )
            )
        )
    }

    private fun showExtrasInfo(model: OptionsModel) {
        navController.safeNavigate(
            OptionsFragmentDirections.actionToDamageDescriptions(
                DamageDescriptionsList(
                    getString(R.string.extras_info),
                    products = model.products,
                    insuranceProducts = null
                )
            )
        )
    }

    private fun processIsUserDataValid(userModel: UserModel) {
        userDataValid = validateUserData(userModel)
    }

    /**
     * Returns true only when name, surname, date of birth, street and postal code are non-blank,
     * the email and phone pass their checks, and both city and country carry a non-null id.
     */
    private fun validateUserData(userModel: UserModel): Boolean {
        val isPhoneValid = userModel.isPhoneValid()
        val isEmailValid = userModel.mail.isValidEmail()
        return !(userModel.name.isNullOrBlank() ||
                userModel.surname.isNullOrBlank() ||
                userModel.dateOfBirth.isNullOrBlank() ||
                !isEmailValid ||
                !isPhoneValid ||
                userModel.street.isNullOrBlank() ||
                userModel.postalCode.isNullOrBlank() ||
                userModel.city?.id == null ||
                userModel.country?.id == null)
    }

    private fun String?.isValidEmail(): Boolean {
        return try {
            // A null or empty value returns false before the email pattern is applied.
            !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this)
                .matches()
        } catch (ee: NumberParseException) {
            false
        }
    }

    private fun UserModel.isPhoneValid(): Boolean {
        return try {
            // The parsed text is the country code joined directly to the number, and the country
            // code is also passed as the default region. Any NumberParseException yields false
            // instead of propagating.
            phoneNumberUtil.isValidNumber(
                phoneNumberUtil.parse("${phone?.countryCode}${phone?.number}", phone?.countryCode)
            )
        } catch (e: NumberParseException) {
            false
        }
    }

    override fun observeEvents() {
        lifecycleScope.run {
            // On back press, the fragment pops itself first and then publishes an empty bundle
            // under "CLEAR_KEY".
            collectIn(backPressFlow(true)) {
                navController.popBackStack()
                setFragmentResult("CLEAR_KEY", bundleOf())
            }
            // Each startEditMode emission is handed back as a result under "EDIT_MODE_KEY", with
            // the offer params stored as "EDIT_MODE_EXTRA_KEY".
            collectIn(optionsViewModel.startEditMode) { offerParams ->
                setResult(
                    "EDIT_MODE_KEY",
                    bundleOf("EDIT_MODE_EXTRA_KEY" to offerParams)
                )
            }
        }
    }

    companion object
}
