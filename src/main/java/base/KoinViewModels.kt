package base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.context.GlobalContext
import kotlin.reflect.KClass

/** The view model of [viewModelClass] for this owner, made by Koin (Koin 3.1 has no call taking a class). */
internal fun <VM : ViewModel> ViewModelStoreOwner.koinViewModel(viewModelClass: KClass<VM>): VM =
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GlobalContext.get().get(modelClass.kotlin)
    }).get(viewModelClass.java)
