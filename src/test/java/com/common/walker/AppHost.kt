package com.common.walker

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part of a start: the launcher's intent, then each activity the app starts, with the
 * main looper and the clock running while the backend stand-in answers.
 */
object AppHost {

    fun launch(millis: Long = 4000): Activity {
        TestBackend.server
        val application = RuntimeEnvironment.getApplication()
        val launcherIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent).setup().get()
        run(millis) {
            // The system's own screens, such as the permission request, have no component here.
            shadowOf(application).nextStartedActivity?.takeIf { it.component != null }?.let { next ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
            }
        }
        return activity
    }

    /** Lets the main looper, the clock (in 50 ms steps) and the network run for the given time. */
    fun run(millis: Long, eachStep: () -> Unit = {}) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            eachStep()
            Thread.sleep(5)
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
