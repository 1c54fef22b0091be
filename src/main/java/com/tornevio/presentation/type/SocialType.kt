/*
 * Names two social types, GOOGLE and FACEBOOK, as enum constants.
 */
package com.tornevio.presentation.type

enum class SocialType {
    GOOGLE,
    FACEBOOK
}
