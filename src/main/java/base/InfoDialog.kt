package base

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A dialog fragment whose dialog is an [AlertDialog] that the subclass builds. */
abstract class InfoDialog : DialogFragment() {

    abstract override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog
}
