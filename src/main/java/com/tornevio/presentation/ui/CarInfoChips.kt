/*
 * Fills five chips in a group: age, licence, deposit, fuel and gear. The data comes from either a
 * CarModel or a TripCarModel. Each overload turns its fields into five nullable strings and passes
 * them in that order to bindChips, which sets each chip's text and hides any chip whose text is
 * null or blank. Missing data therefore drops that chip from the group instead of showing an empty
 * one.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.tornevio.R
import com.tornevio.domain.model.CarModel
import com.tornevio.databinding.CarInfoChipsBinding
import com.tornevio.domain.model.TripCarModel
import extensions.layoutInflater
import extensions.setVisible

class CarInfoChips @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : ChipGroup(context, attrs, defStyleAttrs) {
    private val binding: CarInfoChipsBinding =
        CarInfoChipsBinding.inflate(layoutInflater, this)

    fun setChipsInfo(item: CarModel) {
        // The age is converted with toInt and formatted into min_age. A null age yields null,
        // which hides the age chip.
        val age = item.minDriversAge?.toInt()?.let {
            context.getString(R.string.min_age, it)
        }
        // The licence value is shown as it is, without the min_driver_experience wording that the
        // TripCarModel overload applies.
        val driverExperience = item.minDriveLicense
        val deposit = item.deposit
        val benzine = item.fuelTypeName
        val automat = item.gearTypeName
        bindChips(
            age,
            driverExperience,
            deposit,
            benzine,
            automat
        )
    }

    fun setChipsInfo(item: TripCarModel) {
        val age = item.minAge?.toInt()?.let {
            context.getString(R.string.min_age, it)
        }
        // Here minDriversAge feeds the licence chip through min_driver_experience, while minAge,
        // not minDriversAge, feeds the age chip.
        val driverExperience = item
            .minDriversAge?.toInt()?.let {
                context.getString(R.string.min_driver_experience, it)
            }
        val deposit = item.deposit
        val benzine = item.fuelType
        val automat = item.gearType
        bindChips(
            age,
            driverExperience,
            deposit,
            benzine,
            automat
        )
    }

    private fun bindChips(
        age: String?,
        driverExperience: String?,
        deposit: String?,
        benzine: String?,
        automat: String?
    ) {
        binding.apply {
            chipAge.bindChip(age)
            chipLicense.bindChip(driverExperience)
            chipDeposit.bindChip(deposit)
            chipBenzine.bindChip(benzine)
            chipAutomat.bindChip(automat)
        }
    }

    private fun Chip.bindChip(text: String?) {
        setText(text)
        setVisible(!text.isNullOrBlank())
    }
}
