/*
 * Shows the splash layout through the base layout fragment and does no view setup.
 */
package com.tornevio.presentation.components

import base.BaseLayoutFragment
import com.tornevio.R

class SplashFragment : BaseLayoutFragment(R.layout.fragment_splash) {

    override fun setupViews() {}
}
