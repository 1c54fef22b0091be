package base

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.tornevio.core.base.fragment.IBaseFragment
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlin.reflect.KClass

/**
 * Shows the layout, then calls the hooks once the view exists. The view model comes from Koin by
 * its class, unless a subclass overrides [viewModel].
 */
abstract class BaseFragment<VM : ViewModel>(
    @LayoutRes layoutId: Int,
    private val viewModelClass: KClass<VM>
) : Fragment(layoutId), IBaseFragment {

    open val viewModel: VM by lazy { createPresenter() }

    val navController: NavController
        get() = findNavController()

    fun navController(): NavController = navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeState()
        observeData()
        observeViewModel()
        observeEvents()
    }

    open fun setupViews() {}

    open fun observeState() {}

    open fun observeData() {}

    open fun observeViewModel() {}

    open fun observeEvents() {}

    /** The view model, from Koin by its class unless the screen makes its own. */
    open fun createPresenter(): VM = koinViewModel(viewModelClass)

    /** Once, before the view: what the screen takes from its view model for its whole life. */
    open fun initViewModel() {}

    override fun navigateUp() {
        navController.navigateUp()
    }

    /**
     * System back presses while it is collected and [enabled], for as long as the view lives; they
     * no longer reach the default handling.
     */
    fun backPressFlow(enabled: Boolean): Flow<Unit> = callbackFlow {
        val callback = object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() {
                trySend(Unit)
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        awaitClose { callback.remove() }
    }

    fun dialogHelper(): DialogHelper = DialogHelper(requireContext())

    fun errorPresenter(): ErrorPresenter = ErrorPresenter(requireContext())
}
