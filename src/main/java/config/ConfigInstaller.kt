package config

import com.tornevio.presentation.utils.helper.toolbar.ToolbarHelper

/** The toolbar helper, under the name the screens give it. */
typealias ConfigInstaller = ToolbarHelper
