package com.fenletec.parent

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.PopupMenu
import android.widget.TextView
import com.google.android.material.slider.Slider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import relay.RelayServer
import kotlin.system.exitProcess

/**
 * The README's start command: starts the relay stand-in on 127.0.0.1, runs the manifest's launcher
 * activity under Robolectric (this program's host here) and prints what its screen shows.
 */
fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val relay = RelayServer.start(0)
    println("Relay stand-in: ${relay.url()}")
    val result = JUnitCore.runClasses(StartScreen::class.java)
    relay.stop()
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Launches the launcher activity and prints its visible views, top to bottom. */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test fun show() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // Lets the first pull and the lists settle.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        println("== ${screen.simpleName}")
        println(dump(activity.window.decorView).trimEnd())
        shadowOf(activity).nextStartedActivity?.let { println("== It opened: ${it.component?.shortClassName}") }
        val menu = PopupMenu(activity, activity.window.decorView).menu.also { activity.onCreateOptionsMenu(it) }
        println("== Menu: " + (0 until menu.size()).joinToString(", ") { menu.getItem(it).title.toString() })
    }

    private fun dump(view: View, out: StringBuilder = StringBuilder()): String {
        if (view.visibility != View.VISIBLE) return out.toString()
        when (view) {
            is CompoundButton -> out.append(if (view.isChecked) "[x] " else "[ ] ").append(view.text).append('\n')
            is Button -> out.append("[").append(view.text).append("]\n")
            is TextView -> if (view.text.isNotBlank()) out.append(view.text).append('\n')
            is Slider -> out.append("<slider ${view.value.toInt()} of ${view.valueFrom.toInt()}..${view.valueTo.toInt()}>\n")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), out)
        return out.toString()
    }
}
