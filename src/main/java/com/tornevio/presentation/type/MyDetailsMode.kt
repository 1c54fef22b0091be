/*
 * Models four parcelable modes as a sealed hierarchy, and each mode fixes a title and a
 * button-text string resource. PersonalInfo and Summary also carry OfferParams and use the same
 * two strings. Details and Edit carry no data and are plain classes, so two instances of either
 * are never equal.
 */
package com.tornevio.presentation.type

import android.os.Parcelable
import androidx.annotation.StringRes
import com.tornevio.R
import com.tornevio.domain.model.OfferParams
import kotlinx.parcelize.Parcelize

sealed class MyDetailsMode(
    @StringRes val title: Int,
    @StringRes val buttonText: Int
) : Parcelable {

    @Parcelize
    class Details : MyDetailsMode(R.string.my_details, R.string.edit)

    @Parcelize
    class Edit : MyDetailsMode(R.string.edit, R.string.save)

    @Parcelize
    data class PersonalInfo(
        val params: OfferParams
    ) : MyDetailsMode(R.string.personal_info, R.string.confirm)

    @Parcelize
    data class Summary(
        val params: OfferParams
    ) : MyDetailsMode(R.string.personal_info, R.string.confirm)
}
