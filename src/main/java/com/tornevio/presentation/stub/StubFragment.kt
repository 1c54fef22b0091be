package com.tornevio.presentation.stub

import androidx.fragment.app.Fragment
import com.tornevio.R
import ij.StubViewModel
import r5.e_2
import sg.FragmentMyAccountBinding
import uj.ConfigInstaller
import uj.HostConfig
import ze.BaseFragment

/**
 * The host configuration is installed at construction, before any view exists. absoluteBackIcon is
 * the only option set here.
 */
class StubFragment : BaseFragment<StubViewModel>(R.layout.fragment_stub, StubViewModel::class) {
    private val binding: FragmentMyAccountBinding by e_2.e(this, FragmentBindingFactory(), s5.a_2.a())

    init {
        val builder = HostConfig.Builder()
        builder.absoluteBackIcon = true
        ConfigInstaller(this, builder.build())
    }

    override fun initViews() {
    }

    class FragmentBindingFactory : (Fragment) -> FragmentMyAccountBinding {
        override fun invoke(fragment: Fragment): FragmentMyAccountBinding {
            // requireView throws when no view exists, so the binding works only between view
            // creation and destruction.
            return FragmentMyAccountBinding.bind(fragment.requireView())
        }
    }
}
