package documentationadapter

import adapters.RowsAdapter
import com.tornevio.R
import model.DocumentationItemModel

/** The pickup and drop-off documentation steps, each with its state; a tap goes to [onClick]. */
class DocumentationAdapter(onClick: (DocumentationItemModel) -> Unit) : RowsAdapter<DocumentationItemModel>({ item ->
    title.setText(if (item.documentationId == 0) R.string.documentation_pickup else R.string.documentation_dropoff)
    value.setText(if (item.isCompleted) R.string.documentation_done else R.string.documentation_start)
    root.setOnClickListener { onClick(item) }
}) {
    fun submitList(items: List<DocumentationItemModel>?) = notifyItems(items.orEmpty())
}
