package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** True when the app may use neither the fine nor the coarse location. */
fun lacksLocationPermission(context: Context): Boolean =
    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .none { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
