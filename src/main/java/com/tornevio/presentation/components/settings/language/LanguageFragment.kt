/*
 * Keeps a two-button radio group in step with the stored locale. observeViewModel writes each
 * emitted locale into the group, and setupViews sends the user's choice back through setLocale.
 */
package com.tornevio.presentation.components.settings.language

import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.core.locale.LocaleEnum
import com.tornevio.databinding.FragmentLanguageBinding
import base.BaseFragment
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn

class LanguageFragment: BaseFragment<LanguageViewModel>(R.layout.fragment_language, LanguageViewModel::class) {
    private val binding by viewBinding(FragmentLanguageBinding::bind)

    // Set while the selection is applied from the view model, so the change listener ignores it
    private var isUpdatingSelection = false

    init {
        ConfigInstaller(this, HostConfig.Builder().setEnabled(true).build())
    }

    override fun observeViewModel() {
        lifecycleScope.collectIn(viewModel.localeFlow()) { prefLocale ->
            isUpdatingSelection = true
            binding.rgLanguage.check(
                when (prefLocale) {
                    LocaleEnum.EN -> R.id.rb_english
                    LocaleEnum.DE -> R.id.rb_german
                }
            )
            isUpdatingSelection = false
        }
    }

    override fun setupViews() {
        binding.rgLanguage.setOnCheckedChangeListener { _, checkedId ->
            if (isUpdatingSelection) return@setOnCheckedChangeListener
            // Any other id, such as -1 from a cleared group, maps to null, and that null is still
            // passed to setLocale.
            val newLocale: LocaleEnum? = when (checkedId) {
                R.id.rb_english -> LocaleEnum.EN
                R.id.rb_german -> LocaleEnum.DE
                else -> null
            }
            viewModel.setLocale(newLocale)
        }
    }
}
