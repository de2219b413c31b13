/*
 * Drives MainActivity as a scripted Dart client and only prints what it sees; nothing is asserted,
 * and a failing call is printed rather than ending the run.
 */
package com.zalnelia.zalnelia_app

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: MainActivity under Robolectric, with this class as the app's Dart side. It
 * opens a player view with -Dparams (JSON creation params), runs -Dcalls (a JSON array: a number
 * lets that many ms pass, an object sends its "method" with the other keys as arguments), prints
 * what the view sends and shows, and disposes the view.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // setup() runs onCreate, which builds the engine and registers the view factory before any
        // view is asked for.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = activity.flutterEngine.dartExecutor
        // The view's method channel, with its event channel under "/events"; the trailing 1 is the
        // view id given to createView and disposeView.
        val channel = "cineby/native-video/1"
        @Suppress("UNCHECKED_CAST")
        dart.createView(1, "cineby/native-video", kotlin(JSONObject(System.getProperty("params", "{}"))) as Map<String, Any?>)
        // Listening starts only once the view exists, and DartExecutor.send drops messages for
        // channels that have no listener, so events sent while the view is being created are not
        // printed.
        dart.listen("$channel/events") { println("event $it") }
        for (step in kotlin(JSONArray(System.getProperty("calls", "[]"))) as List<*>) {
            if (step is Map<*, *>) {
                val arguments = step.entries.filter { it.key != "method" }.associate { it.key as String to it.value }
                // A thrown MissingPluginException or PlatformException is printed as the reply
                // instead of ending the run.
                val reply = try { dart.invokeMethod(channel, step["method"] as String, arguments) } catch (e: Exception) { e }
                println("call ${step["method"]} $arguments -> $reply")
                continue
            }
            // Waits are rounded up to 250 ms steps: 600 gives (600 + 249) / 250 = 3 steps, so 750
            // ms of looper time, and 0 gives no step but still prints the view.
            repeat(((step as Number).toLong() + 249).toInt() / 250) {
                Thread.sleep(50) // real time for loads in the background
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            }
            // The view's root container is the content view's first child, holding the video
            // surface at index 0 and the subtitle text at index 1.
            val container = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            val surface = container.getChildAt(0)
            println("after $step ms: subtitle \"${(container.getChildAt(1) as TextView).text}\", " +
                "video ${surface.width}x${surface.height} in ${container.width}x${container.height}")
        }
        dart.disposeView(1)
        println("disposed")
    }

    /**
     * Turns org.json values into plain maps, lists and nulls that the channel can carry;
     * JSONObject.NULL becomes null and any other value passes through unchanged.
     */
    private fun kotlin(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { kotlin(json.get(it)) }
        is JSONArray -> List(json.length()) { kotlin(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }
}
