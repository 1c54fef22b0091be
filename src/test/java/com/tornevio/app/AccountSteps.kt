/*
 * Test helper that signs the default user in with the backend, launches the app from its launcher
 * and selects the account tab. It then offers view lookups and taps on the resulting activity.
 * Every tap is followed by runner.idle, so navigation and backend calls settle before a test reads
 * views.
 */
package com.tornevio.app

import android.app.Activity
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import adapter.AccountAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornevio.R

/** Ada signed in, the app started from its launcher and the account tab open. */
class AccountSteps(val runner: AppRunner, email: String = "ada@example.com", password: String = "secret123") {

    val activity: Activity

    init {
        runner.signIn(email, password)
        activity = runner.launch()
        runner.idle()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.nav_account
        runner.idle()
    }

    val navController: NavController get() = activity.findNavController(R.id.nav_host)

    fun destination(): Int = navController.currentDestination!!.id

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    fun click(id: Int) {
        view<View>(id).performClick()
        runner.idle()
    }

    /** Taps the account row with the text [text]. */
    fun row(text: Int) {
        val recycler = view<RecyclerView>(R.id.account_details_recycler)
        // The adapter's list holds string resource ids, so rows are found by id. A missing row
        // gives -1, and the view-holder lookup below then fails.
        val index = (recycler.adapter as AccountAdapter).currentList.indexOf(text)
        recycler.scrollToPosition(index)
        runner.idle()
        recycler.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        runner.idle()
    }
}
