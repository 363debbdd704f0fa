package com.common.walker

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric as the launcher does, against the backend stand-in, saves the
 * screen to target/start.png and prints its texts. Run: mvn -q test -Dtest=StartApp
 * It is the host's part only, kept out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = AppHost.launch()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} (target/start.png):")
        AppHost.texts(screen).forEach { println("  $it") }
    }
}
