/*
 * Keeps the session in private shared preferences and mirrors role and language in state flows, so
 * observers hear changes without rereading preferences. Each setter writes preferences
 * asynchronously with apply and then updates the matching flow; starting a session stores token,
 * user id and the authorize role, while ending it drops token and id and stores the none role.
 * Token and id are read from preferences on each call.
 */
package session

import android.content.Context
import android.content.res.Configuration
import com.tornevio.core.locale.LocaleEnum
import com.tornevio.domain.model.ConnectResponse
import com.tornevio.domain.type.UserRole
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/** The signed-in user's token, role and language, kept in the app's preferences. */
class SessionManager(context: Context) {

    private val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Both flows are seeded from preferences at construction, so a restarted process resumes the
     * stored role and language.
     */
    private val role = MutableStateFlow(UserRole.fromName(prefs.getString(KEY_ROLE, null)))
    private val locale = MutableStateFlow(LocaleEnum.fromLanguage(prefs.getString(KEY_LOCALE, null)))

    fun token(): String? = prefs.getString(KEY_TOKEN, null)

    fun userId(): String? = prefs.getString(KEY_USER_ID, null)

    fun roleFlow(): StateFlow<UserRole> = role

    fun localeFlow(): Flow<LocaleEnum> = locale

    fun locale(): LocaleEnum = locale.value

    fun startSession(response: ConnectResponse) {
        prefs.edit().putString(KEY_TOKEN, response.jwtToken).putString(KEY_USER_ID, response.userId)
            .putString(KEY_ROLE, UserRole.AUTHORIZE.name).apply()
        role.value = UserRole.AUTHORIZE
    }

    fun endSession() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER_ID).putString(KEY_ROLE, UserRole.NONE.name).apply()
        role.value = UserRole.NONE
    }

    fun setLocale(value: LocaleEnum) {
        prefs.edit().putString(KEY_LOCALE, value.language).apply()
        locale.value = value
    }

    /** [base] with the session's language. */
    fun wrapContext(base: Context): Context {
        val configuration = Configuration(base.resources.configuration)
        // The locale comes from the stored language's code, so strings resolved through the
        // returned context follow setLocale rather than the device language.
        configuration.setLocale(Locale(locale.value.code))
        return base.createConfigurationContext(configuration)
    }

    companion object {
        const val PREFERENCES = "session"
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_ROLE = "role"
        const val KEY_LOCALE = "locale"
    }
}
