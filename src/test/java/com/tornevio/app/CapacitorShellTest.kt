package com.tornevio.app

import com.tornevio.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Capacitor shell (also the README's start command for it): the bridge runs with the MoEngage plugin. */
@RunWith(RobolectricTestRunner::class)
class CapacitorShellTest {

    @Test
    fun theBridgeRunsWithTheMoEngagePluginRegistered() {
        val bridge = Robolectric.buildActivity(MainActivity::class.java).setup().get().bridge
        val plugin = bridge.getPlugin("MoECapacitorCore")
        assertNotNull(plugin)
        println("Capacitor bridge running at ${bridge.localUrl}, plugin ${plugin.id} registered (${plugin.instance.javaClass.name})")
    }
}
