package com.syredor.eosautsrv

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HumoTest {
    @Test
    fun arranca() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Iniciar", a.findViewById<Button>(R.id.btn_1).text.toString())
    }
}
