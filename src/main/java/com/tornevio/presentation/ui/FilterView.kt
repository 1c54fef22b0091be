/*
 * Shows three selectable lists of FilterModel items (types, fuel policies, categories), each in
 * its own RecyclerView with its own FilterAdapter. bindFilters attaches the adapters and loads the
 * lists. Taps reach one of the three select methods, which flip the tapped item's isSelected flag
 * in place. confirmSelection hands the items, selected or not, to confirmListener, and
 * resetFilters clears them in place. State lives only in the adapters' item lists, so bindFilters
 * should run before the other calls.
 */
package com.tornevio.presentation.ui

import adapters.FilterAdapter
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tornevio.domain.model.FilterModel
import com.tornevio.domain.model.FilterResponse
import com.tornevio.databinding.FilterViewBinding
import extensions.from

class FilterView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val binding = FilterViewBinding.inflate(context.from(), this, true)

    /**
     * Receives every item of all three lists, selected and unselected, so the receiver must read
     * isSelected itself.
     */
    var confirmListener: ((FilterResponse) -> Unit)? = null

    private val typeAdapter =
        FilterAdapter(::selectTypeItem)

    private val fuelPolicyAdapter =
        FilterAdapter(::selectFuelPolicyItem, true)

    private val categoryAdapter =
        FilterAdapter(::selectCategoryItem, true)

    /**
     * Toggles, rather than sets, each item equal to the tapped one and redraws only that row. The
     * three select methods differ only in the adapter they scan.
     */
    private fun selectTypeItem(filterModel: FilterModel) {
        typeAdapter.items.forEachIndexed { index, any ->
            val item = any as FilterModel
            if (item == filterModel) {
                item.isSelected = !item.isSelected
                typeAdapter.notifyItemChanged(index)
            }
        }
    }

    private fun selectFuelPolicyItem(filterModel: FilterModel) {
        fuelPolicyAdapter.items.forEachIndexed { index, any ->
            val item = any as FilterModel
            if (item == filterModel) {
                item.isSelected = !item.isSelected
                fuelPolicyAdapter.notifyItemChanged(index)
            }
        }
    }

    private fun selectCategoryItem(filterModel: FilterModel) {
        categoryAdapter.items.forEachIndexed { index, any ->
            val item = any as FilterModel
            if (item == filterModel) {
                item.isSelected = !item.isSelected
                categoryAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    fun confirmSelection() {
        confirmListener?.invoke(
            FilterResponse(
                types = typeAdapter.items as List<FilterModel>,
                fuelPolicies = fuelPolicyAdapter.items as List<FilterModel>,
                categories = categoryAdapter.items as List<FilterModel>
            )
        )
    }

    /**
     * Clears filterValues and isSelected on every item without replacing the lists, then redraws
     * each whole list. confirmListener is not called.
     */
    fun resetFilters() {
        typeAdapter.items.forEachIndexed { _, item ->
            (item as FilterModel).apply {
                filterValues = emptyList()
                isSelected = false
            }
        }
        typeAdapter.notifyDataSetChanged()

        fuelPolicyAdapter.items.forEachIndexed { _, item ->
            (item as FilterModel).apply {
                filterValues = emptyList()
                isSelected = false
            }
        }
        fuelPolicyAdapter.notifyDataSetChanged()

        categoryAdapter.items.forEachIndexed { _, item ->
            (item as FilterModel).apply {
                filterValues = emptyList()
                isSelected = false
            }
        }
        categoryAdapter.notifyDataSetChanged()
    }

    /**
     * A null list in filters leaves that adapter's items as they were. Returns null when
     * categories is null, otherwise the result of setItems.
     */
    fun bindFilters(filters: FilterResponse): Unit? {
        binding.typeRecycler.adapter = typeAdapter
        binding.fuelPolicyRecycler.adapter = fuelPolicyAdapter
        binding.categoryRecycler.adapter = categoryAdapter

        filters.types?.let {
            typeAdapter.setItems(it)
        }

        filters.fuelPolicies?.let {
            fuelPolicyAdapter.setItems(it)
        }

        return filters.categories?.let {
            categoryAdapter.setItems(it)
        }
    }

    companion object
}
