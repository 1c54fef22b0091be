/*
 * Opens a URL from any context with a view intent, and the system picks the app.
 */
package links

import android.content.Context
import android.content.Intent
import android.net.Uri

object LinkOpener {
    /** Opens [url] in the browser. */
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
