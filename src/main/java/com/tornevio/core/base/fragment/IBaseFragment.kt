package com.tornevio.core.base.fragment

/** A screen that the toolbar helper can send up its navigation graph. */
interface IBaseFragment {
    fun navigateUp()
}
