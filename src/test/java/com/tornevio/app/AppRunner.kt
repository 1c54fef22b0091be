package com.tornevio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.tornevio.di.AppModules
import okhttp3.OkHttpClient
import org.koin.core.context.GlobalContext
import com.tornevio.presentation.components.splash.StartActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.SessionManager
import stubserver.BackendServer
import java.time.Duration

/**
 * Runs the app as Android would, under Robolectric: the replacement backend on loopback, the API
 * setting pointed at it, the launcher started, and every activity start followed.
 */
class AppRunner {

    val server = BackendServer()
    private val app get() = RuntimeEnvironment.getApplication()

    fun start(): AppRunner = apply {
        server.start()
        app.getSharedPreferences(AppModules.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(AppModules.KEY_API_BASE_URL, server.baseUrl()).commit()
    }

    fun stop() = server.stop()

    /** Signs [email] in with the server and keeps the session as the app does after a sign-in. */
    fun signIn(email: String, password: String) {
        val connection = java.net.URL(server.baseUrl() + "auth/login").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"email":"$email","password":"$password"}""".toByteArray()) }
        val response = com.google.gson.Gson().fromJson(
            connection.inputStream.reader().readText(), com.tornevio.domain.model.ConnectResponse::class.java
        )
        SessionManager(app).startSession(response)
    }

    /** Starts the launcher and follows the activities it starts, until one stays. */
    fun launch(): Activity = follow(Robolectric.buildActivity(StartActivity::class.java).setup().get())

    /** Follows the activities that [from] starts, until one stays. */
    fun follow(from: Activity): Activity {
        var activity = from
        while (true) {
            idle(Duration.ofMillis(600))
            val next: Intent = shadowOf(app).nextStartedActivity ?: return activity
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }

    /**
     * Runs the main looper's clock on by at least [time], and on until no backend call is under way
     * (10 s at most).
     */
    fun idle(time: Duration = Duration.ofMillis(300)) {
        val step = Duration.ofMillis(20)
        var advanced = Duration.ZERO
        val deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (true) {
            val busyBefore = callsUnderWay()
            shadowOf(Looper.getMainLooper()).idleFor(step)
            advanced += step
            val busy = busyBefore + callsUnderWay()
            if (busy == 0 && advanced >= time || System.nanoTime() > deadline) return
            if (busy > 0) Thread.sleep(step.toMillis())
        }
    }

    private fun callsUnderWay(): Int = GlobalContext.getOrNull()?.get<OkHttpClient>()?.dispatcher()?.runningCallsCount() ?: 0
}
