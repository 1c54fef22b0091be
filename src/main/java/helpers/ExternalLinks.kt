/*
 * Opens a URL from a fragment with a view intent; startActivity throws when no installed app can
 * handle it.
 */
package helpers

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

object ExternalLinks {
    /** Opens [url] in the browser. */
    fun open(fragment: Fragment, url: String) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
