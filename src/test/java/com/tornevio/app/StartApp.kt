package com.tornevio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The start command (README): runs the app from its launcher with the replacement backend, saves a
 * picture of the screen it reaches to target/start-screen.png and prints the app's log, the activity and
 * the destination.
 * -Duser=EMAIL:PASSWORD starts with that user signed in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val runner = AppRunner().start()
        try {
            System.getProperty("user")?.takeIf { it.isNotBlank() }?.split(":", limit = 2)?.let { (email, password) ->
                runner.signIn(email, password)
            }
            val activity = runner.launch() as FragmentActivity
            runner.idle()
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/start-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().firstOrNull()
            val destination = host?.navController?.currentDestination
            println("Activity: ${activity.javaClass.name}")
            println("Destination: ${(destination as? FragmentNavigator.Destination)?.className ?: destination}")
            println("Screen: ${file.absolutePath}")
        } finally {
            runner.stop()
        }
    }
}
