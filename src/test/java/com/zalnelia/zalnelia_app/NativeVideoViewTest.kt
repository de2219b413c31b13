/*
 * Exercises the native video view as its Dart side would: each test opens view 1 through
 * MainActivity's factory, records every message on the view's event channel and calls methods on
 * its method channel. Playback time moves only when a test idles the main looper, so positions
 * follow the milliseconds passed, while loads on background threads need real waiting, which
 * waitFor supplies. A local HTTP server serves the clip and subtitle text and records a request
 * header. Subtitle text, style and the surface size are read straight from the view tree under the
 * activity's content view.
 */
package com.zalnelia.zalnelia_app

import android.graphics.Typeface
import android.os.Looper
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.media3.ui.SubtitleView
import com.sun.net.httpserver.HttpServer
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.dart.MissingPluginException
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the app's Dart side against MainActivity, its view factory and the view's channels. */
@RunWith(RobolectricTestRunner::class)
class NativeVideoViewTest {
    /**
     * The tests expect this clip to last 4000 ms and to have a 320x180 picture.
     */
    private val clip = File("src/test/resources/clip.mp4").absolutePath
    private val channel = "cineby/native-video/1"
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity, engine,
     * event list and server.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart: DartExecutor = activity.flutterEngine.dartExecutor
    private val events = mutableListOf<Map<*, *>>()
    /**
     * Port 0 takes any free port; base reads the one actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requestHeaders = mutableListOf<String?>()
    private val base get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/clip.mp4") {
            // One entry per request, null when the header is missing, so the list also shows how
            // many times the clip was fetched.
            requestHeaders += it.requestHeaders.getFirst("X-Token")
            // A length of 0 sends the body chunked, since its size is not given up front.
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { body -> File(clip).inputStream().copyTo(body) }
        }
        // A pooled executor lets a slow handler sleep without holding up other requests, which the
        // older-versus-newer subtitle test depends on.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Answers path with fixed text after delayMs of real time, spent on a server thread.
     */
    private fun serve(path: String, delayMs: Long, text: String) = server.createContext(path) {
        Thread.sleep(delayMs)
        it.sendResponseHeaders(200, 0)
        it.responseBody.use { body -> body.write(text.toByteArray()) }
    }

    /**
     * Defaults to the local clip, paused; a pair in params with the same key replaces a default
     * because mapOf keeps the last value for a key.
     */
    private fun open(vararg params: Pair<String, Any?>) {
        dart.createView(1, "cineby/native-video", mapOf("url" to clip, "autoPlay" to false, *params))
        // Listening starts after creation, so only events sent from then on are recorded.
        dart.listen("$channel/events") { events += it as Map<*, *> }
        // Loading runs off the main thread, so this waits until it reports either outcome.
        waitFor { named("ready").isNotEmpty() || named("error").isNotEmpty() }
    }

    /**
     * Gives the result, or throws MissingPluginException or PlatformException, as the Dart side
     * would see them.
     */
    private fun call(method: String, vararg args: Pair<String, Any?>) = dart.invokeMethod(channel, method, mapOf(*args))

    /**
     * Moves the main looper's clock on by ms and runs what falls due, which is what advances
     * playback positions and periodic events.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Up to 1000 rounds of a 10 ms real sleep plus pass(0), about ten seconds, so background loads
     * can post their results without any playback time passing.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(1000) {
            if (done()) return
            Thread.sleep(10)
            pass(0)
        }
        fail("timed out")
    }

    private fun named(event: String) = events.filter { it["event"] == event }

    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)!!
    /**
     * The view's root is the content view's child, with the video surface first and the subtitles
     * second.
     */
    private val container get() = content.getChildAt(0) as ViewGroup
    private val surface get() = container.getChildAt(0) as SurfaceView
    private val subtitles get() = container.getChildAt(1) as SubtitleView

    /**
     * The view receives the plain file path as its subtitle URL.
     */
    private fun subtitleFile(text: String) = File.createTempFile("subs", ".srt").apply { writeText(text) }.path

    /** The subtitle text shown once the paused player stands at [ms]. */
    private fun shows(ms: Long): String {
        call("seekTo", "ms" to ms)
        // The paused player keeps its position, so 250 ms of looper time only gives the view a
        // turn to show the cue at ms.
        pass(250)
        return subtitles.text.toString()
    }

    @Test
    fun opensHttpMediaWithHeadersAtStartPosition() {
        // The header map and the start position come from the creation params; the server records
        // the header it receives.
        open("url" to "$base/clip.mp4", "headers" to mapOf("X-Token" to "abc"), "startAtMs" to 1500)
        assertEquals(listOf("abc"), requestHeaders)
        assertEquals(4000L, named("ready").last()["duration"])
        pass(1000)
        // With autoPlay off the position stays at the start after 1000 ms, and no playing event is
        // sent.
        assertEquals(1500L, call("position"))
        assertTrue(named("playing").isEmpty())
    }

    @Test
    fun controlsPlayback() {
        open()
        call("play")
        pass(1000)
        assertEquals(1000L, call("position"))
        // Speed 2.0 for 500 ms adds 1000 ms: 1000 + 500 × 2 = 2000.
        call("setSpeed", "speed" to 2.0)
        pass(500)
        assertEquals(2000L, call("position"))
        call("pause")
        pass(500)
        assertEquals(2000L, call("position"))
        call("seekTo", "ms" to 3000)
        // A seek reads back at once, before any looper time passes.
        assertEquals(3000L, call("position"))
        assertEquals(4000L, call("duration"))
        assertEquals(listOf(true, false), named("playing").map { it["value"] })
        // An unknown method gets no result envelope, which the Dart side reports as
        // MissingPluginException.
        assertThrows(MissingPluginException::class.java) { call("rewind") }
    }

    @Test
    fun sendsPlaybackEvents() {
        open("autoPlay" to true)
        // Position events are left out, since they keep coming every 250 ms while playing.
        assertEquals(listOf("buffering", "ready", "playing"), events.map { it["event"] }.filter { it != "position" })
        assertEquals(4000L, named("ready")[0]["duration"])
        val before = named("position").size
        pass(1000)
        val positions = named("position").drop(before).map { it["value"] as Long }
        // Four position events over one second of play leave three gaps of 250 ms.
        assertEquals(listOf(250L, 250L, 250L), positions.zipWithNext { a, b -> b - a })
        // 3500 more ms passes the 4000 ms end, so one ended event comes and playing turns false.
        pass(3500)
        assertEquals(1, named("ended").size)
        assertEquals(listOf(true, false), named("playing").map { it["value"] })
        val count = named("position").size
        pass(1000)
        // No position events follow once playback has ended.
        assertEquals(count, named("position").size)
    }

    @Test
    fun seekPassesThroughBuffering() {
        open()
        // Drops the events of the first load so that only the seek's remain.
        events.clear()
        call("seekTo", "ms" to 2000)
        // pass(0) runs tasks already due without moving time, which ends the buffering the seek
        // began.
        pass(0)
        assertEquals(listOf("buffering" to true, "buffering" to false, "ready" to null),
            events.filter { it["event"] != "position" }.map { it["event"] to it["value"] })
    }

    @Test
    fun unreadableMediaGivesError() {
        open("url" to "/nowhere/clip.mp4")
        // The missing file shows up in both the error code and the message.
        assertEquals("ERROR_CODE_IO_FILE_NOT_FOUND", named("error")[0]["code"])
        assertTrue((named("error")[0]["message"] as String).contains("/nowhere/clip.mp4"))
    }

    @Test
    fun showsSubtitlesAtThePosition() {
        val vtt = "WEBVTT\n\n00:00:01.000 --> 00:00:02.000\nHello\n\n00:00:02.000 --> 00:00:03.000\nWorld\n"
        open("subtitleUrl" to subtitleFile(vtt))
        // waitFor covers the background subtitle load; seeking to 1000 lands in the first cue.
        waitFor { shows(1000) == "Hello" }
        call("play")
        // Playing from 1000 for 1000 ms reaches 2000, where the first cue has ended and the second
        // has begun.
        pass(1000)
        assertEquals("World", subtitles.text.toString())
        // An empty URL clears the subtitles at once, without any time passing.
        call("setSubtitle", "url" to "")
        assertEquals("", subtitles.text.toString())
    }

    @Test
    fun parsesSubtitleLines() {
        open()
        // Mixes CRLF and lone CR line ends, a comma or a dot before the fraction, index lines, and
        // timestamps without hours.
        call("setSubtitle", "url" to subtitleFile(
            "1\r\n00:00:00,500 --> 00:00:01,000\r\n<i>first</i>\r\nline two\r\n\r\n" +
                "2\r00:00:01.5 --> 00:00:01.75\rdot\r\r" +
                "00:00:02,000 --> 00:00:02,000\nzero\n\n" +
                "00:00:02,100 --> 00:00:02,400\n<b></b>\n\n" +
                "00:00:02,500 --> 00:00:02,900\nframe.png#xywh=0,0,10,10\n\n" +
                "00:03.000 --> 00:03.500\nno hours\n",
        ))
        // Tags are stripped, and the cue's two lines keep their break.
        waitFor { shows(500) == "first\nline two" }
        // "00:00:01.5" reads as 1500 ms and "00:00:01.75" as 1750 ms, and a cue shows from its
        // start up to but not including its end.
        assertEquals(listOf("", "dot", "dot", ""), listOf(1499L, 1500L, 1749L, 1750L).map(::shows))
        // A zero-length cue, a cue of empty tags and an image-fragment line all show nothing.
        for (ms in listOf(2000L, 2200L, 2700L)) assertEquals("", shows(ms))
        assertEquals("no hours", shows(3200))
    }

    @Test
    fun looksUpCuesInHalfOpenIntervalsAfterTheOffset() {
        // The 500 ms offset moves the cue from 1000–2000 to 1500–2500.
        open("subtitleUrl" to subtitleFile("00:00:01,000 --> 00:00:02,000\ncue\n"), "subOffsetMs" to 500)
        waitFor { shows(1500) == "cue" }
        assertEquals("", shows(1499))
        assertEquals("cue", shows(2499))
        assertEquals("", shows(2500))
        // An offset of -1000 moves the cue to 0–1000, so it shows at 0.
        call("setSubtitleOffset", "ms" to -1000)
        assertEquals("cue", shows(0))
    }

    @Test
    fun newerSubtitleWinsOverSlowerOlderLoad() {
        serve("/old.srt", 500, "00:00:00,000 --> 00:00:04,000\nold\n")
        serve("/new.srt", 0, "00:00:00,000 --> 00:00:04,000\nnew\n")
        open()
        // old.srt takes 500 ms to answer while new.srt answers at once, and the older request is
        // made first.
        call("setSubtitle", "url" to "$base/old.srt")
        call("setSubtitle", "url" to "$base/new.srt")
        waitFor { shows(1000) == "new" }
        // Gives the slow older load time to finish; its late result must not replace the newer
        // subtitles.
        Thread.sleep(800)
        assertEquals("new", shows(1000))
    }

    @Test
    fun appliesSubtitleLook() {
        // The colors are ARGB values, passed as signed ints through toInt.
        open("subFontSize" to 30, "subFontColor" to 0xFFFFFF00.toInt(), "subBgColor" to 0x80000000.toInt(),
            "subBottomFraction" to 0.1, "subEdgeType" to 2, "subFont" to "serif")
        pass(250)
        assertEquals(30f, subtitles.textSize)
        assertEquals(0xFFFFFF00.toInt(), subtitles.currentTextColor)
        assertEquals(0x80000000.toInt(), subtitles.captionStyle!!.backgroundColor)
        assertEquals(2, subtitles.captionStyle!!.edgeType)
        assertEquals(Typeface.SERIF, subtitles.typeface)
        assertEquals((subtitles.height * 0.18f).toInt(), subtitles.paddingBottom)
    }

    @Test
    fun resizesTheVideoSurface() {
        open("resizeMode" to 0)
        pass(250)
        val (cw, ch) = container.width to container.height
        // The container is narrower than the 320:180 picture, so fitting is limited by its width.
        assertTrue(cw * 180 < ch * 320)
        // Mode 0 fits the picture: a 320x480 container would give a height of 320 × 180 / 320 =
        // 180, so 320x180.
        assertEquals(cw to cw * 180 / 320, surface.width to surface.height)
        call("setResizeMode", "mode" to 1)
        pass(250)
        // Mode 1 fills the height and overflows the width: a height of 480 gives 480 × 320 / 180 =
        // 853 wide.
        assertEquals((ch * 320f / 180).toInt() to ch, surface.width to surface.height)
        // Modes 2 and 7 both stretch the surface over the whole container.
        for (mode in listOf(2, 7)) {
            call("setResizeMode", "mode" to mode)
            pass(250)
            assertEquals(cw to ch, surface.width to surface.height)
        }
    }

    @Test
    fun boostsVolume() {
        open("volumeBoostMb" to 300)
        // The call returns true when the boost takes effect, and 0 also returns true.
        assertEquals(true, call("setVolumeBoost", "mb" to 600))
        assertEquals(true, call("setVolumeBoost", "mb" to 0))
    }

    @Test
    fun noBoostWithTunneling() {
        open("tunneling" to true)
        // With tunneling on, the view declines the boost and returns false.
        assertEquals(false, call("setVolumeBoost", "mb" to 600))
    }

    @Test
    fun disposeReleasesEverything() {
        open("autoPlay" to true)
        dart.disposeView(1)
        // Disposing removes the view's root from the content view.
        assertEquals(0, content.childCount)
        events.clear()
        pass(1000)
        // No events arrive after dispose, even with a second of looper time after autoPlay.
        assertTrue(events.isEmpty())
        for (method in listOf("play", "position", "setVolumeBoost")) {
            // The view's method handler is gone, so every call reads as a missing plugin.
            assertThrows(MissingPluginException::class.java) { call(method) }
        }
    }
}
