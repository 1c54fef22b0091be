/*
 * Maps a contact type, and for social links a title, to one of five icon entries, each pairing a
 * display title, a drawable resource name and a ContactType. findIcon returns the first entry
 * whose type matches. PHONE and EMAIL ignore the title, while SOCIAL also needs a case-insensitive
 * title match, so "instagram" finds INSTAGRAM.
 */
package com.tornevio.domain.type

enum class ContactIcon(
    val title: String,
    val iconResName: String,
    val type: ContactType
) {
    EMAIL(
        title = "",
        iconResName = "ic_email",
        type = ContactType.EMAIL,
    ),
    CALL(
        title = "",
        iconResName = "ic_chat_action",
        type = ContactType.PHONE,
    ),
    FACEBOOK(
        title = "Facebook",
        iconResName = "ic_facebook",
        type = ContactType.SOCIAL
    ),
    INSTAGRAM(
        title = "Instagram",
        iconResName = "ic_instagram",
        type = ContactType.SOCIAL
    ),
    TWITTER(
        title = "Twitter",
        iconResName = "ic_twitter",
        type = ContactType.SOCIAL
    );

    companion object {
        fun findIcon(title: String?, type: ContactType?): ContactIcon? {

            return when (type) {
                ContactType.PHONE -> values().find { it.type == ContactType.PHONE }
                ContactType.EMAIL -> values().find { it.type == ContactType.EMAIL }
                // A null or unknown title matches no entry here, so the result is null, as it is
                // for a null type.
                ContactType.SOCIAL -> values().find {
                    it.type == ContactType.SOCIAL &&
                            it.title.lowercase() == title?.lowercase()
                }
                else -> null
            }
        }
    }
}
