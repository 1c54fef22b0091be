/*
 * Builds the Koin dependency graph. A session store feeds an HTTP client that adds a bearer token
 * to each request when one is set. That client and a Gson setup that parses ISO dates build the
 * Retrofit Api, and the repository uses it for the view models and fragments declared below. start
 * stops any running Koin, then starts it with the app context and the Koin fragment factory.
 */
package com.tornevio.di

import android.app.Application
import android.content.Context
import com.tornevio.R
import com.tornevio.presentation.components.auth.registration.RegistrationViewModel
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.tornevio.presentation.components.home.HomeFragment
import com.tornevio.presentation.components.home.HomeViewModel
import com.tornevio.presentation.components.trips.cancellation.CancellationViewModel
import com.tornevio.presentation.components.trips.deductible.DeductibleViewModel
import com.tornevio.presentation.components.trips.detail.TripDetailViewModel
import com.tornevio.presentation.utils.helper.google.map.MapViewHelper
import mytrips.TripsViewModel
import org.koin.androidx.fragment.dsl.fragment
import payment.PaymentPresenter
import picker.PickupDatePicker
import destination.DestinationPresenter
import com.tornevio.domain.type.SearchType
import viewmodel.DateSelectionViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import config.ConfigManager
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.fragment.koin.fragmentFactory
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import okhttp3.OkHttpClient
import repositories.Api
import repositories.Repository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import session.SessionManager
import benefitsviewmodel.BenefitsViewModel
import com.tornevio.presentation.components.onboarding.OnboardingViewModel
import com.tornevio.presentation.components.settings.SettingsViewModel
import com.tornevio.presentation.components.terms.TermsViewModel
import contactviewmodel.ContactBaseViewModel
import com.tornevio.presentation.components.settings.language.LanguageViewModel
import com.tornevio.presentation.components.settings.notifications.NotificationSettingsViewModel
import com.tornevio.presentation.components.settings.password.change.ChangePasswordViewModel
import com.tornevio.presentation.stub.StubViewModel
import tripdocumentation.TripDocumentationViewModel
import vehicleinfo.VehicleInfoPresenter
import com.tornevio.presentation.type.MyDetailsMode
import shared.DateOfBirthViewModel
import viewmodel.DetailsViewModel
import viewmodel.MainViewModel
import viewmodel.MyAccountViewModel
import viewmodel.SessionViewModel
import viewmodel.StartViewModel
import viewmodels.LoginViewModel
import voucher.VoucherViewModel
import navigation.Navigator
import com.tornevio.domain.model.DamageDescriptionsList
import com.tornevio.presentation.components.options.deductible.DeductibleOptionsViewModel
import com.tornevio.presentation.components.options.fuel.info.FuelOptionsViewModel
import payment.StripeManager
import feedback.FeedbackViewModel
import com.tornevio.presentation.components.summary.BookingSummaryFragment
import com.tornevio.presentation.components.summary.BookingSummaryViewModel
import com.tornevio.presentation.components.summary.dialog.PaymentDialog
import com.tornevio.domain.model.OfferParams
import com.tornevio.presentation.components.options.OptionsViewModel
import com.tornevio.presentation.components.select.location.SelectLocationFragment
import com.tornevio.presentation.components.select.location.SelectLocationViewModel
import viewmodels.AlertsViewModel
import addalert.AddAlertViewModel
import alertdetails.AlertDetailsViewModel
import com.tornevio.presentation.components.notifications.NotificationsViewModel

/** Koin: what the screens inject. Started once by the Application. */
object AppModules {

    /** Preferences file and key of the backend's address; the default is the string api_base_url. */
    const val SETTINGS = "settings"
    /**
     * The preference is read only when the Api singleton is created, so changing the stored
     * address does not affect an Api that already exists.
     */
    const val KEY_API_BASE_URL = "api_base_url"

    private val appModule = module {
        single { SessionManager(androidContext()) }
        single {
            val session: SessionManager = get()
            // The token is read on every request rather than when the client is built, so a later
            // login or logout applies to calls on the same client. With no token, the request goes
            // out unchanged.
            OkHttpClient.Builder().addInterceptor { chain ->
                val token = session.token()
                val request = chain.request()
                // header() replaces any Authorization header the request already had.
                chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
            }.build()
        }
        single<Api> {
            // gson is declared after appModule, but this lambda runs only when the Api is first
            // resolved, by which time the whole object, gson included, is initialized. Retrofit
            // needs a base URL whose path ends in a slash, so both the stored preference and
            // api_base_url must end with one.
            Retrofit.Builder().baseUrl(apiBaseUrl(androidContext())).client(get())
                .addConverterFactory(GsonConverterFactory.create(gson)).build().create(Api::class.java)
        }
        single { Repository(get(), get()) }
        single { ConfigManager() }
        // LoginViewModel is a single rather than a viewModel, so one instance lives for the whole
        // app instead of one per screen.
        single { LoginViewModel(get(), get()) }
        viewModel { RegistrationViewModel(get()) }
        viewModel { StartViewModel(get()) }
        viewModel { SessionViewModel(get()) }
        viewModel { MainViewModel(get(), get()) }
        viewModel { TripsViewModel(get()) }
        viewModel { TripDetailViewModel(get()) }
        viewModel { TripDocumentationViewModel(get(), get()) }
        // Entries with a destructured lambda need the caller to pass those values, in this order
        // and of these types, through parametersOf. Resolving them without parameters fails.
        viewModel { (id: Int) -> CancellationViewModel(id, get()) }
        viewModel { (tripId: Int) -> DeductibleViewModel(tripId, get()) }
        viewModel { (tripId: Int) -> PaymentPresenter(tripId, get()) }
        viewModel { (tripId: Int) -> VehicleInfoPresenter(tripId, get()) }
        viewModel { (tripId: Int) -> VoucherViewModel(tripId, get()) }
        viewModel { MyAccountViewModel(get()) }
        viewModel { StubViewModel() }
        viewModel { SettingsViewModel(get()) }
        viewModel { LanguageViewModel(get()) }
        viewModel { NotificationSettingsViewModel(get()) }
        viewModel { ChangePasswordViewModel(get()) }
        viewModel { HomeViewModel(get(), get(), androidContext()) }
        // factory makes a new MapViewHelper on each request.
        factory { MapViewHelper() }
        // fragment entries are built by the Koin fragment factory registered in start, which is
        // what lets these fragments take constructor arguments.
        fragment { HomeFragment(get()) }
        // getOrNull lets callers pass no parameter, in which case the picker receives null.
        factory { params -> PickupDatePicker(params.getOrNull()) }
        viewModel { (searchType: SearchType) -> DestinationPresenter(get(), searchType) }
        viewModel { DateSelectionViewModel(get(), get()) }
        viewModel { TermsViewModel(get()) }
        viewModel { ContactBaseViewModel(get()) }
        viewModel { BenefitsViewModel(get()) }
        // A single Navigator is shared by everything that injects it.
        single { Navigator() }
        viewModel { SelectLocationViewModel(get(), get()) }
        fragment { SelectLocationFragment(get()) }
        viewModel { (params: OfferParams?) -> OptionsViewModel(params, get(), get()) }
        single { StripeManager(androidContext()) }
        viewModel { BookingSummaryViewModel(get(), get()) }
        fragment { BookingSummaryFragment(get()) }
        fragment { PaymentDialog(get()) }
        viewModel { (bookingId: Int) -> FeedbackViewModel(bookingId, get()) }
        viewModel { FuelOptionsViewModel() }
        viewModel { (params: DamageDescriptionsList) -> DeductibleOptionsViewModel(params) }
        viewModel { AlertsViewModel(get()) }
        viewModel { AddAlertViewModel(get()) }
        // The Alert must be passed as a parameter; params.get() takes it by the type the
        // constructor expects.
        viewModel { params -> AlertDetailsViewModel(params.get(), get()) }
        viewModel { NotificationsViewModel(get()) }
        // DetailsViewModel is a factory, not a viewModel, so each request makes a new instance
        // that no ViewModelStore keeps or clears.
        factory { (mode: MyDetailsMode) -> DetailsViewModel(mode, get()) }
        // This is also a factory, and its parameter is optional, as with the picker.
        factory { params -> DateOfBirthViewModel(params.getOrNull()) }
        viewModel { OnboardingViewModel() }
    }

    /** The backend's JSON, with its dates and times in ISO form. */
    private val gson = GsonBuilder()
        .registerTypeAdapter(LocalDateTime::class.java, JsonDeserializer { json, _, _ -> LocalDateTime.parse(json.asString) })
        .registerTypeAdapter(LocalDate::class.java, JsonDeserializer { json, _, _ -> LocalDate.parse(json.asString) })
        .create()

    /**
     * A stored address takes precedence over the string resource. For example, when no preference
     * is saved, the api_base_url string is used.
     */
    private fun apiBaseUrl(context: Context): String =
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(KEY_API_BASE_URL, null)
            ?: context.getString(R.string.api_base_url)

    @JvmStatic
    fun start(application: Application) {
        // startKoin throws when Koin is already running, so stopping first lets a second call
        // replace the graph. The singletons of the old graph are dropped.
        stopKoin()
        startKoin {
            // The context is set before modules load, so androidContext() lookups in the entries
            // can resolve it. fragmentFactory registers the factory that the fragment entries
            // need.
            androidContext(application)
            fragmentFactory()
            modules(appModule)
        }
    }
}
