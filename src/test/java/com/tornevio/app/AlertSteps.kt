package com.tornevio.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.tornevio.R
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Ada signed in, the app started from its launcher on the tab [tab]. */
class AlertSteps(val runner: AppRunner, tab: Int) {

    val activity: Activity

    init {
        runner.signIn("ada@example.com", "secret123")
        activity = runner.launch()
        idle()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = tab
        idle()
    }

    val navController: NavController get() = activity.findNavController(R.id.nav_host)

    fun destination(): Int = navController.currentDestination!!.id

    fun idle() = runner.idle(Duration.ofSeconds(1))

    fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        idle()
    }

    /** The texts of the first text view of each row of the list [id]. */
    fun rows(id: Int): List<RecyclerView.ViewHolder> {
        val list = activity.findViewById<RecyclerView>(id)!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
    }

    fun texts(id: Int): List<String> = rows(id).map { it.itemView.findViewById<TextView>(R.id.route)!!.text.toString() }

    /** Picks the city [name] in the place search that the field [field] opens. */
    fun pickPlace(field: Int, name: String) {
        activity.findViewById<TextInputLayout>(field)!!.editText!!.performClick()
        idle()
        activity.findViewById<TextInputLayout>(R.id.tilSearch)!!.editText!!.setText(name)
        idle()
        rows(R.id.rvRide).single { (it.itemView as TextView).text == name }.itemView.performClick()
        idle()
    }

    /** Taps the open action dialog's confirm button. */
    fun confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.container_action_dialog_confirm)!!.performClick()
        idle()
    }
}
