package extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController

/** Hands [result] to the screen listening on [key] and goes back to it. */
fun Fragment.setResult(key: String, result: Bundle) {
    setFragmentResult(key, result)
    findNavController().popBackStack()
}
