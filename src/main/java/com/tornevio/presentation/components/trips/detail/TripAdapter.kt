package com.tornevio.presentation.components.trips.detail

import adapters.RowsAdapter

/** The tiles of the trip's extras, each titled by its string; a tap goes to [onClick] with that string. */
class TripAdapter(onClick: (Int) -> Unit) : RowsAdapter<Int>({ titleRes ->
    title.setText(titleRes)
    root.setOnClickListener { onClick(titleRes) }
})
