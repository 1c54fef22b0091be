/*
 * Shows a screen with nothing in it through BaseFragment, which is given the stub layout and the
 * StubViewModel class. The constructor passes this fragment and a HostConfig built with
 * setEnabled(true) to ConfigInstaller. setupViews adds nothing.
 */
package com.tornevio.presentation.stub

import androidx.fragment.app.Fragment
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentMyAccountBinding
import config.ConfigInstaller
import config.HostConfig

/**
 * The host configuration is installed at construction, before any view exists. The back icon is
 * the only option set here.
 */
class StubFragment : BaseFragment<StubViewModel>(R.layout.fragment_stub, StubViewModel::class) {
    private val binding: FragmentMyAccountBinding by viewBinding(FragmentBindingFactory(), emptyVbCallback())

    init {
        val builder = HostConfig.Builder()
        builder.setEnabled(true)
        ConfigInstaller(this, builder.build())
    }

    override fun setupViews() {
    }

    class FragmentBindingFactory : (Fragment) -> FragmentMyAccountBinding {
        override fun invoke(fragment: Fragment): FragmentMyAccountBinding {
            // Binds to the fragment's existing root view. requireView throws if the binding is
            // read before the view is created or after it is destroyed, so the binding can only be
            // used while the view exists.
            return FragmentMyAccountBinding.bind(fragment.requireView())
        }
    }
}
