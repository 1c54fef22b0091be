package destination

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tornevio.domain.model.RideModel
import com.tornevio.domain.type.SearchType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import logging.Logger
import repositories.Repository

/** The place search: the cities or countries ([searchType]) whose name holds the text typed. */
class DestinationPresenter(private val repository: Repository, private val searchType: SearchType) : ViewModel() {

    private val results = MutableSharedFlow<List<RideModel>>(replay = 1)
    val searchResults: Flow<List<RideModel>> = results
    private var search: Job? = null

    /** A newer search replaces one still under way; a failed one finds nothing. */
    fun doSearch(query: String) {
        search?.cancel()
        search = viewModelScope.launch {
            results.emit(
                try {
                    repository.searchPlaces(query, searchType)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.log("place search failed: $e")
                    emptyList()
                }
            )
        }
    }
}
