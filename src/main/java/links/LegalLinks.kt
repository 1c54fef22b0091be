/*
 * Picks the German or English address of the terms, privacy and help pages by the session locale,
 * which is read again on every call.
 */
package links

import com.tornevio.core.locale.LocaleEnum
import com.tornevio.domain.type.Links
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import session.SessionManager

/** The terms and data-protection pages ([Links]) in the session's language. */
object LegalLinks : KoinComponent {
    /**
     * Koin resolves this lazily on first use, so Koin must be started before any URL is asked for.
     */
    private val session: SessionManager by inject()

    fun termsUrl(): String = Links.TERMS.inSessionLanguage()

    fun privacyUrl(): String = Links.DATA_PROTECTION.inSessionLanguage()

    fun helpUrl(): String = Links.HELP.inSessionLanguage()

    /**
     * Every locale other than DE gets the English address.
     */
    private fun Links.inSessionLanguage(): String =
        if (session.locale() == LocaleEnum.DE) de else en
}
