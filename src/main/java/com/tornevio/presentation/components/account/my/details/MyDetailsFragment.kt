/*
 * Shows a user's personal details form and lets the user edit and save it, with behaviour
 * depending on the MyDetailsMode passed in the navigation args. The view model's UI state fills
 * the fields and sets whether they are editable. currentUser() reads the form back into a
 * UserModel, but takes city and country from the view model state instead of the text fields. The
 * save button either switches to Edit mode or validates and saves, and saved events then pop,
 * continue or return offer params depending on the mode. City, country, delete confirmation and
 * the date picker report back through fragment results and listeners set up here.
 */
package com.tornevio.presentation.components.account.my.details

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.tornevio.R
import com.tornevio.databinding.FragmentMyDetailsBinding
import com.tornevio.domain.model.PhoneModel
import com.tornevio.domain.model.RideModel
import com.tornevio.domain.model.UserModel
import com.tornevio.domain.type.SearchType
import com.tornevio.presentation.components.account.my.details.state.UIState
import com.tornevio.presentation.type.DestinationKey
import com.tornevio.presentation.type.MyDetailsMode
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import extensions.collectStateFlow
import extensions.dateLocal
import extensions.dateUtc
import extensions.drawable
import extensions.getText
import extensions.hide
import extensions.hideKeyboard
import extensions.safeNavigate
import extensions.setEditable
import extensions.setResult
import extensions.setText
import extensions.setVisible
import helpers.clearError
import helpers.showError
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import shared.DateFormatter
import shared.DateOfBirthViewModel
import viewmodel.DetailsViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class MyDetailsFragment : BaseFragment<DetailsViewModel>(R.layout.fragment_my_details, DetailsViewModel::class) {

    /**
     * args.mode feeds the view model's injection parameters, so args must be readable when
     * viewModel is first accessed.
     */
    private val args: MyDetailsFragmentArgs by navArgs()

    private val binding: FragmentMyDetailsBinding by viewBinding(FragmentMyDetailsBinding::bind)

    override val viewModel: DetailsViewModel by inject { parametersOf(args.mode) }

    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    private val requiredError by lazy { getString(R.string.Error_FieldIsRequired) }
    /**
     * Injection calls currentUser(), which reads binding and viewModel.uiState(), so this property
     * must first be touched only after the view exists, as observeData does.
     */
    val dateOfBirthViewModel: DateOfBirthViewModel by inject { parametersOf(currentUser().dateOfBirth) }

    /**
     * Its navigationEvents flow is merged with system back presses in observeState.
     */
    private val toolbarController =
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).withClosing(true).build())

    override fun observeState() {
        val scope = lifecycleScope

        // Only the first back event (system or toolbar) is handled
        scope.collectIn(
            flowOf(
                backPressFlow(true),
                toolbarController.navigationEvents.flow,
            ).flattenMerge()
                .take(1),
        ) {
            viewModel.onBackClicked()
        }

        // Each saved event picks its navigation from the mode carried by the emitted state, not
        // from args.
        scope.collectIn(viewModel.savedEvents().flow) { uistate ->

            when (uistate.mode) {
                is MyDetailsMode.Details -> {
                    navController.popBackStack()
                }

                is MyDetailsMode.Edit -> {
                    navController.popBackStack()
                }

                is MyDetailsMode.PersonalInfo -> {
                    // In PersonalInfo mode, a completed state just pops. Otherwise the saved user
                    // is merged into the offer params, which are persisted before moving on. The
                    // `!!` means offerParams() must be non-null here.
                    if (uistate.isCompleted) {
                        navController.popBackStack()
                    } else {
                        viewModel.updateOfferParams(
                            viewModel.offerParams()!!.copy(
                                personalInfo = uistate.user,
                            ),
                        )
                        viewModel.saveOfferParams()
                        navController.safeNavigate(
                            MyDetailsFragmentDirections.actionContinue(),
                        )
                    }
                }

                is MyDetailsMode.Summary -> {
                    // Summary does not navigate itself; it persists the updated offer params and
                    // hands a copy with the new user back to the caller under EDIT_MODE_KEY.
                    viewModel.updateOfferParams(
                        viewModel.offerParams()!!.copy(
                            personalInfo = uistate.user,
                        ),
                    )
                    viewModel.saveOfferParams()
                    setResult(
                        "EDIT_MODE_KEY",
                        bundleOf(
                            "EDIT_MODE_EXTRA_KEY" to
                                viewModel.offerParams()!!.copy(
                                    personalInfo = uistate.user,
                                ),
                        ),
                    )
                }
            }
        }
    }

    override fun observeData() {
        val scope = lifecycleScope
        // Every uiState emission re-fills and re-enables the form through notifyState.
        scope.collectStateFlow(viewModel.uiState(), ::notifyState)
        // A date from dateOfBirthViewModel is written into the field the same way as a date from
        // the picker.
        scope.collectIn(dateOfBirthViewModel.selectedDate(), ::setDateOfBirth)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Listeners are registered in onCreate so that results from the search screen are
        // delivered when the user comes back to this fragment.
        registerDestinationResult(DestinationKey.MY_DETAILS_CITY)
        registerDestinationResult(DestinationKey.MY_DETAILS_COUNTRY)
        // Deletion runs only when the confirmation result carries DELETE_EXTRA_KEY.
        setFragmentResultListener("DELETE_KEY") { _, bundle ->
            if (bundle.containsKey("DELETE_EXTRA_KEY")) {
                viewModel.deleteAccount()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The current form contents are handed to the view model as a draft each time the fragment
        // pauses, including when it navigates to search or delete.
        viewModel.updateDraft(currentUser())
    }

    override fun setupViews() =
        with(binding) {
            // Once linked, fullNumberWithPlus and selectedCountryCode reflect the typed number,
            // which currentUser() and validateFields() rely on.
            ccpBeforeBirthday.registerCarrierNumberEditText(etBeforeBirthday)

            // Last click time per view id, used to debounce the date field.
            val clickIntervals = mutableMapOf<Int, Long>()

            // Ignores repeated clicks within 400 ms
            val onClickListener: (View) -> Unit = { view ->
                val currentTime = SystemClock.uptimeMillis()
                val lastClick = clickIntervals.getOrDefault(view.id, 0L)

                if (currentTime - lastClick > 400L) {
                    // The timestamp is stored even for ignored clicks, so steady tapping keeps the
                    // picker closed. For example, clicks at 1000, 1300 and 1600 ms open it only
                    // once, because each gap is 300 ms.
                    showDatePicker(
                        formatDob(currentUser().dateOfBirth),
                    )
                }

                clickIntervals[view.id] = currentTime
            }

            etDateOfBirth.setOnClickListener(onClickListener)

            etCity.setOnClickListener {
                // The city error is cleared as soon as the user starts choosing a city.
                tilCity.clearError()
                navController.safeNavigate(
                    MyDetailsFragmentDirections.actionSearch(DestinationKey.MY_DETAILS_CITY),
                )
            }

            etCountry.setOnClickListener {
                // The chosen country comes back through the MY_DETAILS_COUNTRY result registered
                // in onCreate.
                navController.safeNavigate(
                    MyDetailsFragmentDirections.actionSearch(DestinationKey.MY_DETAILS_COUNTRY)
                        .setSearchType(SearchType.COUNTRY),
                )
            }

            setupCancelButton()
        }

    /**
     * Turns the stored date into dd.MM.yyyy form. "01-02-1990" becomes "01.02.1990", and a dotted
     * value is kept as is. "01021990" has no dots, so it goes to parseDob and also becomes
     * "01.02.1990". Null stays null.
     */
    private fun formatDob(dob: String?): String? =
        dob
            ?.replace("-", ".")
            ?.takeIf { it.contains(".") }
            ?: dob?.let { parseDob(it) }

    /**
     * Accepts only eight digits in ddMMyyyy form; anything unparsable returns null, so the field
     * shows empty.
     */
    private fun parseDob(dob: String): String? {
        val inputFormat = DateTimeFormatter.ofPattern("ddMMyyyy")

        return try {
            val date = LocalDate.parse(dob, inputFormat)
            date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        } catch (e: DateTimeParseException) {
            null
        }
    }

    /**
     * Mail stays non-editable in every mode, whatever enabled is. The city and country arrow icons
     * appear only when the form is editable.
     */
    private fun setFieldsEnabled(enabled: Boolean) =
        with(binding) {
            tilName.setEditable(enabled)
            tilSurname.setEditable(enabled)
            tilDob.setEditable(enabled)
            ivCalender.setVisible(enabled)
            tilMail.setEditable(false)
            tilPhone.setEditable(enabled)
            tilAddress.setEditable(enabled)
            tilCity.setEditable(enabled)
            tilPostalCode.setEditable(enabled)
            tilCountry.setEditable(enabled)
            tilDrivingLicense.setEditable(enabled)
            ccpBeforeBirthday.setCcpClickable(enabled)

            val drawable = if (enabled) requireContext().drawable(R.drawable.ic_bottom_arrow) else null
            tilCity.setEndIconDrawable(drawable)
            tilCountry.setEndIconDrawable(drawable)
        }

    /**
     * Snapshot of the form as a UserModel. The phone is split by removing "+code" from the full
     * number; with code 1 and "+15551234", the number is "5551234" and the countryCode is "+1".
     */
    private fun currentUser(): UserModel =
        with(binding) {
            val selectedCode = ccpBeforeBirthday.selectedCountryCode

            UserModel
                .Builder()
                .apply {
                    setName(tilName.getText())
                    setSurname(tilSurname.getText())
                    setDateOfBirth(tilDob.getText())
                    setMail(tilMail.getText())
                    setPhone(
                        PhoneModel(
                            number =
                                ccpBeforeBirthday.fullNumberWithPlus
                                    .replace("+$selectedCode", ""),
                            countryCode = "+$selectedCode",
                        ),
                    )
                    setStreet(tilAddress.getText())
                    setPostalCode(tilPostalCode.getText())
                    setDrivingLicence(tilDrivingLicense.getText())
                    // City and country come from the view model state, because the text fields
                    // only show names; validation checks the ids found there.
                    setCity(viewModel.uiState().value.data?.user?.city)
                    setCountry(viewModel.uiState().value.data?.user?.country)
                }.build()
        }

    private fun notifyState(uistate: UIState) {
        fillFields(uistate)
        // Fields are editable in every mode except Details.
        setFieldsEnabled(uistate.mode !is MyDetailsMode.Details)
    }

    /**
     * Runs on every state emission, overwriting all fields and re-binding the button listeners so
     * that they capture this state's mode.
     */
    private fun fillFields(uistate: UIState) =
        with(binding) {
            val model = uistate.user

            tilName.editText?.setText(model.name)
            tilSurname.editText?.setText(model.surname)
            tilDob.editText?.setText(formatDob(model.dateOfBirth).orEmpty())
            tilMail.editText?.setText(model.mail)
            // A missing or non-numeric country code falls back to 49.
            ccpBeforeBirthday.setCountryForPhoneCode(model.phone?.countryCode?.toIntOrNull() ?: 49)
            tilPhone.editText?.setText(model.phone?.number.orEmpty())
            tilPostalCode.editText?.setText(model.postalCode.orEmpty())
            tilAddress.editText?.setText(model.street.orEmpty())
            tilDrivingLicense.editText?.setText(model.drivingLicence.orEmpty())
            tilCity.editText?.setText(model.city?.name.orEmpty())
            // Errors are cleared only when a city name is present, so the error from a failed
            // validation stays until a city is chosen.
            if (!model.city?.name.isNullOrEmpty()) {
                tilCity.clearError()
                tilCity.error = null
            }
            tilCountry.editText?.setText(model.country?.name.orEmpty())
            if (!model.country?.name.isNullOrEmpty()) {
                tilCountry.clearError()
                tilCountry.error = null
            }

            val mode = uistate.mode
            // Toolbar title and button label both follow the current mode.
            toolbarController.setTitleRes(mode.title)

            btnSave.setText(mode.buttonText)
            btnSave.setOnClickListener {
                btnSave.hideKeyboard()

                // In Details mode the button switches to Edit, which emits a new state and
                // re-enables the fields. In other modes it saves only a valid form, and the
                // resulting saved event is handled in observeState.
                val isDetails = uistate.mode is MyDetailsMode.Details

                when (isDetails) {
                    true -> {
                        viewModel.setMode(MyDetailsMode.Edit())
                    }

                    false -> {
                        val formIsValid = validateFields()
                        if (formIsValid) {
                            viewModel.saveUser(currentUser())
                        }
                    }
                }
            }
            // Confirmation happens on another screen, which answers through the DELETE_KEY result.
            mbDelete.setOnClickListener {
                navController.safeNavigate(
                    MyDetailsFragmentDirections.actionDelete(),
                )
            }
        }

    /**
     * The value is epoch milliseconds, from either the picker or dateOfBirthViewModel.
     */
    private fun setDateOfBirth(l: Long) {
        // Only the text field is updated; the value reaches the view model later through
        // currentUser().
        binding.tilDob.setText(
            DateFormatter.format(l.dateLocal().toLocalDate()),
        )
    }

    /**
     * Both extras must be present; the parcelable may still be null and is passed on unchanged.
     * Keys other than city and country are ignored.
     */
    private fun registerDestinationResult(key: DestinationKey) {
        setFragmentResultListener(key.name) { _, bundle ->
            if (bundle.containsKey("DESTINATION_TYPE_EXTRA_KEY") &&
                bundle.containsKey("DESTINATION_VALUE_EXTRA_KEY")
            ) {
                val place = bundle.getParcelable<RideModel>("DESTINATION_VALUE_EXTRA_KEY")

                when (key) {
                    DestinationKey.MY_DETAILS_CITY -> {
                        viewModel.setCity(place)
                    }

                    DestinationKey.MY_DETAILS_COUNTRY -> {
                        viewModel.setCountry(place)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    private fun setupCancelButton() =
        with(binding) {
            // The `!!` requires the toolbar layout to contain cancel_booking.
            layoutToolbar.toolbar.findViewById<AppCompatImageView>(R.id.cancel_booking)!!.setOnClickListener {
                navController.safeNavigate(
                    MyDetailsFragmentDirections.actionCancelBooking(),
                )
            }

            // The cancel button is hidden when there are no offer params.
            if (viewModel.offerParams() == null) {
                layoutToolbar.toolbar.findViewById<View>(R.id.cancel_booking)!!.hide()
            }
        }

    private fun showDatePicker(selectedDate: String?) {
        // A date string that DateFormatter cannot parse gives a null initial date, so the picker
        // opens with no selection; a null string opens it on today.
        val initialDate =
            if (selectedDate != null) {
                DateFormatter.parse(selectedDate)?.dateLocal()?.toLocalDate()
            } else {
                LocalDate.now()
            }

        val datePickerBuilder =
            MaterialDatePicker.Builder
                .datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(
                    initialDate
                        ?.atStartOfDay()
                        ?.dateUtc(),
                )

        // Dates after today cannot be picked.
        val constraintsBuilder =
            CalendarConstraints
                .Builder()
                .setValidator(
                    CompositeDateValidator.allOf(
                        arrayListOf<CalendarConstraints.DateValidator>(
                            DateValidatorPointBackward.before(
                                LocalDate
                                    .now()
                                    .atStartOfDay()
                                    .dateUtc(),
                            ),
                        ),
                    ),
                ).build()
        datePickerBuilder.setCalendarConstraints(constraintsBuilder)

        val datePicker = datePickerBuilder.build()

        datePicker.addOnPositiveButtonClickListener { setDateOfBirth(it) }
        datePicker.show(childFragmentManager, MaterialDatePicker::class.java.simpleName)
    }

    /**
     * Clears old errors, checks every field, then marks each invalid field separately, so all
     * problems show at once.
     */
    private fun validateFields(): Boolean =
        with(binding) {
            listOf(
                tilName,
                tilSurname,
                tilDob,
                tilMail,
                tilPhone,
                tilAddress,
                tilPostalCode,
                tilCity,
                tilCountry,
            ).forEach {
                it.clearError()
            }
            listOf(
                tilName,
                tilSurname,
                tilDob,
                tilMail,
                tilPhone,
                tilAddress,
                tilPostalCode,
                tilCity,
                tilCountry,
            ).forEach {
                it.error = null
            }

            val currentUser = currentUser()
            // A number that fails to parse counts as invalid instead of throwing.
            val isPhoneCorrect = try {
                phoneNumberUtil.isValidNumber(
                    phoneNumberUtil.parse(ccpBeforeBirthday.fullNumberWithPlus, ccpBeforeBirthday.selectedCountryCode),
                )
            } catch (_: NumberParseException) {
                false
            }

            val isEmailCorrect = try {
                // Email must be non-empty and match Patterns.EMAIL_ADDRESS.
                !TextUtils.isEmpty(currentUser.mail) &&
                    Patterns.EMAIL_ADDRESS
                        .matcher(
                            currentUser.mail,
                        ).matches()
            } catch (_: NumberParseException) {
                false
            }

            // City and country count as filled only when their ids are set, which happens through
            // the search results.
            val isFormCorrect =
                !currentUser.name.isBlank() &&
                    !currentUser.surname.isBlank() &&
                    currentUser.dateOfBirth?.isNotBlank() == true &&
                    isEmailCorrect &&
                    isPhoneCorrect &&
                    currentUser.street?.isNotBlank() == true &&
                    currentUser.postalCode?.isNotBlank() == true &&
                    currentUser.city?.id != null &&
                    currentUser.country?.id != null

            // Each failing check shows its own message. The return value is the combined result
            // computed above, not a count of the errors shown.
            if (currentUser.name.isBlank()) {
                tilName.showError(requiredError)
            }
            if (currentUser.surname.isBlank()) {
                tilSurname.showError(requiredError)
            }
            if (currentUser.dateOfBirth.isNullOrBlank()) {
                tilDob.showError(requiredError)
            }
            if (!isEmailCorrect) {
                tilMail.showError(getString(R.string.Error_WrongEmail))
            }
            if (!isPhoneCorrect) {
                tilPhone.showError(getString(R.string.Error_PhoneIncorrect))
            }
            if (currentUser.street.isNullOrBlank()) {
                tilAddress.showError(requiredError)
            }
            if (currentUser.postalCode.isNullOrBlank()) {
                tilPostalCode.showError(requiredError)
            }
            if (currentUser.city?.id == null) {
                tilCity.showError(requiredError)
            }
            if (currentUser.country?.id == null) {
                tilCountry.showError(requiredError)
            }

            isFormCorrect
        }

    companion object
}
