/*
 * Hosts navigation with a Koin-provided FragmentFactory that creates the child destination
 * fragments.
 */
package com.tornevio.core.base.fragment.navigation

import android.os.Bundle
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import org.koin.android.ext.android.get

class MainNavHostFragment : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which may recreate child fragments from saved state.
        childFragmentManager.fragmentFactory = get<FragmentFactory>()
        super.onCreate(savedInstanceState)
    }
}
