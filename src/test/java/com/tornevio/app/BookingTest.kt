package com.tornevio.app

import com.tornevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingTest {

    private val runner = AppRunner().start()

    @After
    fun tearDown() = runner.stop()

    @Test
    fun anOfferGoesThroughItsDatesAndTheStationsHours() {
        val steps = BookingSteps(runner)
        steps.toDates()
        assertEquals(R.id.nav_date_selection, steps.destination())
        steps.click(R.id.mbConfirmSelection)
        assertEquals(R.id.nav_select_location, steps.destination())
        assertEquals("Berlin Central Station", steps.text(R.id.mtvStartPoint))
        assertEquals("08:00 - 20:00", steps.text(R.id.tvHours))
        steps.tapItem(R.id.rvHours, "10:00")
        steps.click(R.id.mbStart)
        assertEquals("Munich Central Station", steps.text(R.id.mtvStartPoint))
    }
}
