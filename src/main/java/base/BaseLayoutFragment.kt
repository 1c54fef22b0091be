package base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/** A screen that only shows its layout; [setupViews] runs once the view exists. */
abstract class BaseLayoutFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    abstract fun setupViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
