// The start: the server stand-in (stubs/) and the app's launcher activity under Robolectric, its
// host here. It saves the launcher's screen as target/arranque.png and prints the texts it shows.
package com.syredor.eosautsrv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.ServidorZirel

@RunWith(RobolectricTestRunner::class)
class Arranque {
    @Test
    fun arrancar() = ServidorZirel().iniciar().use {
        // setup() takes the launcher through create, start and resume, so its view tree exists
        // before it is read.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val raiz = a.window.decorView
        val dm = a.resources.displayMetrics
        // The decor view is measured and laid out by hand at the display size, so every view has a
        // size before draw() paints it.
        raiz.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.EXACTLY))
        raiz.layout(0, 0, dm.widthPixels, dm.heightPixels)
        val pantalla = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        raiz.draw(Canvas(pantalla))
        // The path is relative to the working directory, and outputStream throws if target/ does
        // not exist there.
        File("target/arranque.png").outputStream().use { pantalla.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Walks the tree depth first in child order; a Button is a TextView, so its label is
        // listed too, and other views add nothing.
        fun textos(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> v.children.flatMap { textos(it) }.toList()
            else -> listOf()
        }
        println("Pantalla de ${a.javaClass.simpleName} (target/arranque.png):")
        textos(raiz).forEach { println("  $it") }
    }
}
