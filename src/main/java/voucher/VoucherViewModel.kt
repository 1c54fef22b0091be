/*
 * Loads the voucher items of one trip once, as soon as the view model is created, into a state
 * flow that starts empty. A failed load is only logged, so the list then stays empty for the life
 * of the view model.
 */
package voucher

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.VoucherInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The voucher items of trip [tripId]. */
class VoucherViewModel(private val tripId: Int, private val repository: Repository) : ViewModel() {

    private val vouchers = MutableStateFlow<List<VoucherInfo>>(emptyList())

    val items: Flow<List<VoucherInfo>> = vouchers

    init {
        viewModelScope.launch {
            runCatching { repository.voucher(tripId) }
                .onSuccess { vouchers.value = it }
                .onFailure { Logger.log("Voucher: ${it.localizedMessage}") }
        }
    }
}
