package com.common.walker.modules.me

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.AppHost
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account tests' steps: the app started on its me tab, the screens it opens, their rows. */
object Screens {

    private var lastMain: MainActivity? = null

    /** Starts the app logged in with the token (a visitor without one) and opens the me tab. */
    fun meTab(token: String = ""): Pair<MainActivity, View> {
        // The screens of the class's last start leave EventBus, as they would once closed.
        lastMain?.let { last -> (last.supportFragmentManager.fragments + last).forEach { EventBus.getDefault().unregister(it) } }
        UserInfoManager.token = token
        UserInfoManager.userInfo = null
        val main = AppHost.launch() as MainActivity
        lastMain = main
        // The user info, as the app loads it at its start.
        UserInfoManager.updateUserInfo()
        until { UserInfoManager.userInfo != null }
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_me
        AppHost.run(200)
        return main to main.supportFragmentManager.fragments.first { it is MeFragment }.requireView()
    }

    /** The activity the app started last, set up. */
    fun <T : Activity> started(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { AppHost.run(200) }
    }

    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        AppHost.run(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the app (looper, clock, network) until the condition holds. */
    fun until(condition: () -> Boolean) = TestBackend.waitFor { AppHost.run(50); condition() }

    fun clipboard(): String = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)
            as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
}
