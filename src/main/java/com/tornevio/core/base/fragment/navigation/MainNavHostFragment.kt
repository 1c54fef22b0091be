package com.tornevio.core.base.fragment.navigation

import android.os.Bundle
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import su.a_2

class MainNavHostFragment : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory must be set before super.onCreate, because restoring saved child fragments
        // already uses it.
        childFragmentManager.fragmentFactory = a_2.a(this).c(FragmentFactory::class, null, null)
        super.onCreate(savedInstanceState)
    }
}
