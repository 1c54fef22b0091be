/*
 * Shows contacts in a grid of rows, each with its title, an icon looked up from the title and
 * contact type and resolved by drawable name, and a tap action. notifyItems swaps in a new list
 * and redraws every row. A tap builds a URI from the contact's type and value, then starts a dial
 * intent for phones or a view intent otherwise.
 */
package contactadapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.R
import com.tornevio.domain.model.ContactModel
import com.tornevio.domain.type.ContactIcon
import com.tornevio.domain.type.ContactType

/** The contact grid: each item's icon and title; a tap dials, writes to or opens it. */
class ContactAdapter : RecyclerView.Adapter<ContactAdapter.ItemHolder>() {

    private var items: List<ContactModel> = emptyList()

    /**
     * Replaces the whole list and redraws all rows, as no per-item change is worked out.
     */
    fun notifyItems(items: List<ContactModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        val type = ContactType.fromType(item.type)
        val context = holder.itemView.context
        holder.title.text = item.title
        ContactIcon.findIcon(item.title, type)?.let {
            holder.icon.setImageResource(context.resources.getIdentifier(it.iconResName, "drawable", context.packageName))
        }
        holder.itemView.setOnClickListener {
            // Phone and email values get a tel: or mailto: scheme; other types use the value
            // itself as the URI, and a null value makes the tap do nothing.
            val uri = when (type) {
                ContactType.PHONE -> "tel:${item.value}"
                ContactType.EMAIL -> "mailto:${item.value}"
                else -> item.value
            } ?: return@setOnClickListener
            // ACTION_DIAL opens the dialler with the number filled in rather than calling it.
            val action = if (type == ContactType.PHONE) Intent.ACTION_DIAL else Intent.ACTION_VIEW
            context.startActivity(Intent(action, Uri.parse(uri)))
        }
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.requireViewById(R.id.ivContactIcon)
        val title: TextView = view.requireViewById(R.id.tvContactTitle)
    }
}
