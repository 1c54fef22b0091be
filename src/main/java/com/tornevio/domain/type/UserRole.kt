/*
 * Ties each role to a navigation graph and menu resource; name lookup falls back to NONE rather
 * than null.
 */
package com.tornevio.domain.type

import com.tornevio.R

enum class UserRole(val navGraphId: Int, val menuRes: Int) {
    AUTHORIZE(R.navigation.graph_authorize, R.menu.bottom_navigation),
    NONE(R.navigation.graph_auth, -1);

    companion object {

        fun fromName(name: String?): UserRole =
            values().firstOrNull { it.name == name } ?: NONE
    }
}
