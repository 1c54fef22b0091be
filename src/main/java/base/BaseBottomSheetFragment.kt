/*
 * The base bottom sheet inflates the given layout without attaching it to the container. It calls
 * setupListeners from onViewCreated, after the base class has handled the view, so subclasses can
 * look up views in the inflated layout.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet that shows its layout; [setupListeners] runs once the view exists. */
abstract class BaseBottomSheetFragment(@LayoutRes private val layoutId: Int) : BottomSheetDialogFragment() {

    abstract fun setupListeners()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }
}
