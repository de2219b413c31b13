package com.zalnelia.zalnelia_app

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.audiofx.LoudnessEnhancer
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

// Nativer ExoPlayer-Player als Flutter-PlatformView: Video auf einer SurfaceView,
// darueber ein nativer SubtitleView fuer die Untertitel.
//
// Kommunikation mit Flutter:
//   Dart → nativ:  MethodChannel 'cineby/native-video/<viewId>'
//                   play | pause | seekTo(ms) | setSpeed(speed) | setSubtitle(url) |
//                   setSubtitleOffset(ms) | setResizeMode(mode) | setVolumeBoost(mb) → bool |
//                   position → ms | duration → ms
//   nativ → Dart:  EventChannel 'cineby/native-video/<viewId>/events'
//                   { event: 'position', value, duration }
//                   { event: 'buffering', value: bool }
//                   { event: 'playing', value: bool }
//                   { event: 'ended' }
//                   { event: 'ready', duration }
//                   { event: 'error', code, message }
class NativeVideoView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    params: Map<String, Any?>,
) : PlatformView, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private val surfaceView: SurfaceView = SurfaceView(context)

    // Eigener Container statt eines einzelnen PlayerView: darin liegt ueber der
    // Video-Surface noch ein nativer SubtitleView, der unsere Untertitel-Optik rendert.
    private val container: FrameLayout = FrameLayout(context)
    private val subtitleView: SubtitleView = SubtitleView(context)
    private val player: ExoPlayer

    // Seitenverhaeltnis/Zoom-Modus des Video-Frames.
    // 0=fit(Best),1=zoom(Fill),2=fill(Stretch).
    private var resizeMode: Int = RESIZE_ZOOM
    private var videoWidth = 0
    private var videoHeight = 0
    private var pixelRatio = 1f

    /**
     * The view id in both channel names keeps several player views apart.
     */
    private val methodChannel = MethodChannel(messenger, "cineby/native-video/$id")
    private val eventChannel = EventChannel(messenger, "cineby/native-video/$id/events")
    private var eventSink: EventChannel.EventSink? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var lastBuffering = false
    private var released = false
    private var loudness: LoudnessEnhancer? = null
    /**
     * 0 means no session is available, and applyBoost then returns false.
     */
    private var audioSession = 0
    private var boostMb = 0

    // Position-Tick (statt Frame-Callback) — genug fuer Seek-Bar/UI.
    private val positionTicker = object : Runnable {
        override fun run() {
            // Stops re-posting after dispose, even if a run was already queued.
            if (released) return
            // Position events go out only while ready or playing. Subtitles still update on every
            // tick.
            if (eventSink != null &&
                (player.playbackState == Player.STATE_READY || player.isPlaying)) {
                send(
                    "position",
                    mapOf("value" to player.currentPosition, "duration" to player.duration),
                )
            }
            updateSubtitleCues() // Untertitel passend zur Position einblenden
            mainHandler.postDelayed(this, 250)
        }
    }

    // Geladener Untertitel wird nativ geparst und anhand der Positions-Ticks
    // eingeblendet.
    private data class TimedCue(val startMs: Long, val endMs: Long, val cue: Cue)
    /**
     * Written by the download thread, read by the ticker on the main thread.
     */
    @Volatile private var timedCues: List<TimedCue> = emptyList()
    // Untertitel-Versatz (positiv = Untertitel spaeter, negativ = frueher). Wird vor dem
    // Index-Lookup abgezogen. @Volatile: Dart setzt ihn, der Ticker liest ihn.
    @Volatile private var subOffsetMs = 0L
    /**
     * Only touched on the main thread.
     */
    private var lastShownCues: List<Cue>? = null
    // Zaehlt die Untertitel-Ladevorgaenge. Der Download-Thread uebernimmt seine Cues
    // nur, wenn keine NEUERE Untertitel-URL angefragt wurde — sonst wuerde ein langsamer
    // alter Ladevorgang einen aktuelleren ueberschreiben.
    @Volatile private var subtitleLoadGen = 0

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // lastBuffering suppresses repeated buffering events. Only transitions are
                    // sent.
                    if (!lastBuffering) {
                        lastBuffering = true
                        send("buffering", mapOf("value" to true))
                    }
                }
                Player.STATE_READY -> {
                    if (lastBuffering) {
                        lastBuffering = false
                        send("buffering", mapOf("value" to false))
                    }
                    // Sent every time the player reaches READY, including after each seek or
                    // rebuffer, not just once.
                    send("ready", mapOf("duration" to player.duration))
                }
                Player.STATE_ENDED -> send("ended", emptyMap<String, Any>())
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            send("playing", mapOf("value" to isPlaying))
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            videoWidth = videoSize.width
            videoHeight = videoSize.height
            // Treats a missing (0) pixel ratio as square pixels.
            pixelRatio = if (videoSize.pixelWidthHeightRatio > 0f) videoSize.pixelWidthHeightRatio else 1f
            applyResize()
        }

        override fun onPlayerError(error: PlaybackException) {
            send(
                "error",
                mapOf(
                    "code" to error.errorCodeName,
                    "message" to (error.message ?: "playback error"),
                ),
            )
        }
    }

    override fun getView(): View = container

    // Video-Frame skalieren, zentriert im Container.
    //  RESIZE_FIT(0) "Best": ganzes Video, skaliert, Balken wo noetig (kein Crop)
    //  RESIZE_ZOOM(1) "Fill": fuellt Breite ODER Hoehe (ggf. Rand abgeschnitten)
    //  RESIZE_FILL(2) "Stretch": fuellt den Bildschirm, ggf. verzerrt
    private fun applyResize() {
        val cw = container.width
        val ch = container.height
        // Before the first layout the size is 0. The layout-change listener calls this again once
        // sizes are known.
        if (cw == 0 || ch == 0) return
        val lp = surfaceView.layoutParams as? FrameLayout.LayoutParams ?: return
        // Unknown video size or Stretch: the surface fills the container. Mode values other than
        // 0-2 fall through with w=cw, h=ch.
        if (videoWidth <= 0 || videoHeight <= 0 || resizeMode == RESIZE_FILL) {
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.CENTER
            surfaceView.layoutParams = lp
            return
        }
        // pixelRatio corrects non-square pixels. With 1920x1080 and a ratio of 1, the aspect is
        // 1.778.
        val videoAspect = (videoWidth * pixelRatio) / videoHeight
        val containerAspect = cw.toFloat() / ch
        var w = cw
        var h = ch
        when (resizeMode) {
            RESIZE_FIT -> { // Best/Fit — ganzes Video
                // Example for a 2400x1080 container (aspect 2.22 > 1.778): FIT gives w =
                // 1080*1.778 = 1920 and h = 1080, which leaves bars at the sides.
                if (containerAspect > videoAspect) w = (ch * videoAspect).toInt()
                else h = (cw / videoAspect).toInt()
            }
            RESIZE_ZOOM -> { // Fill — fuellt Breite ODER Hoehe
                // In the same case ZOOM gives h = 2400/1.778 = 1350 and w = 2400, so the centered
                // frame extends past the container top and bottom.
                if (containerAspect > videoAspect) h = (cw / videoAspect).toInt()
                else w = (ch * videoAspect).toInt()
            }
        }
        lp.width = w; lp.height = h
        lp.gravity = Gravity.CENTER
        surfaceView.layoutParams = lp
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // After dispose every call still completes, returning null without touching the player.
        if (released) {
            result.success(null)
            return
        }
        when (call.method) {
            "play" -> {
                player.play()
                result.success(null)
            }
            "pause" -> {
                player.pause()
                result.success(null)
            }
            "seekTo" -> {
                player.seekTo((call.argument<Number>("ms") ?: 0).toLong())
                result.success(null)
            }
            "setSpeed" -> {
                player.setPlaybackSpeed((call.argument<Number>("speed") ?: 1.0).toFloat())
                result.success(null)
            }
            "setSubtitle" -> {
                setSubtitle(call.argument<String>("url"))
                result.success(null)
            }
            "setResizeMode" -> {
                // The mode is stored unvalidated. applyResize treats unknown values as described
                // there.
                resizeMode = (call.argument<Number>("mode") ?: RESIZE_ZOOM).toInt()
                applyResize()
                result.success(null)
            }
            "setSubtitleOffset" -> {
                // The new offset takes effect on the next tick, within 250 ms.
                subOffsetMs = (call.argument<Number>("ms") ?: 0).toLong()
                result.success(null)
            }
            "setVolumeBoost" -> {
                boostMb = (call.argument<Number>("mb") ?: 0).toInt()
                // Dart receives whether the boost could be applied.
                result.success(applyBoost())
            }
            "position" -> result.success(player.currentPosition)
            "duration" -> result.success(player.duration)
            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    // Schickt ein Event mit zusaetzlichem "event"-Schluessel an Dart (nur mit Listener).
    private fun send(event: String, data: Map<String, Any?>) {
        val sink = eventSink ?: return
        // Copies data so the caller's map is not modified. Any "event" key in data is overwritten.
        val map = HashMap<String, Any?>(data)
        map["event"] = event
        sink.success(map)
    }

    // -- Untertitel --------------------------------------------------------

    // Untertitel-Optik (Schriftgroesse/Farbe/Hintergrund/Hoehe/Effekt/Schriftart) in den
    // nativen SubtitleView.
    private fun applySubtitleStyle(
        fontSize: Float,
        fontColor: Int,
        bgColor: Int,
        bottomFraction: Float,
        edgeType: Int = 0,
        font: String = "default",
    ) {
        subtitleView.setApplyEmbeddedStyles(false) // unsere Optik, nicht eingebettetes Styling
        subtitleView.setApplyEmbeddedFontSizes(false)
        // Schriftart — app-eigene Familie (default/serif/bold/condensed).
        val typeface: Typeface? = when (font) {
            "serif" -> Typeface.SERIF
            "bold" -> Typeface.DEFAULT_BOLD
            "condensed" -> Typeface.create("sans-serif-condensed", Typeface.BOLD)
            else -> null
        }
        // Kontur/Schattenwurf (Kantentyp 0-4) + immer dunkler Kontur darum.
        // fontColor/bgColor sind bereits ARGB-Ints.
        val edge = if (edgeType in 0..4) edgeType else 0
        subtitleView.setStyle(
            CaptionStyleCompat(fontColor, bgColor, Color.TRANSPARENT, edge,
                Color.BLACK, typeface),
        )
        // Schriftgroesse (feste Groesse). Position unten ueber Bottom-Padding.
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
        // The result always lies between 0.08 and 0.38 of the view height. For example, 0.1
        // becomes 0.18.
        subtitleView.setBottomPaddingFraction(
            bottomFraction.coerceIn(0f, 0.3f) + 0.08f,
        )
    }

    // Anhand der Player-Position die passenden Untertitel einblenden/ausblenden. Laeuft
    // aus dem Positions-Ticker (250 ms).
    private fun updateSubtitleCues() {
        val all = timedCues
        val cues = if (all.isEmpty()) emptyList() else {
            // Subtracts the offset before the lookup. With an offset of +2000 and the player at
            // 10000 ms, the lookup uses 8000, so a cue starting at 8000 appears 2 s later.
            // Intervals are half-open: [startMs, endMs).
            val pos = player.currentPosition - subOffsetMs
            all.filter { pos >= it.startMs && pos < it.endMs }.map { it.cue }
        }
        // Calls setCues only when the visible set changes (list equality), not on every 250 ms
        // tick. A null lastShownCues always counts as changed.
        if (cues != lastShownCues) {
            lastShownCues = cues
            subtitleView.setCues(cues)
        }
    }

    private fun setSubtitle(url: String?) {
        if (released) return
        subtitleLoadGen++ // neuen Ladevorgang markieren (macht frueher gestartete ungueltig)
        val gen = subtitleLoadGen
        // Clears the cues before the download starts, so the previous track never shows while the
        // new one loads. Resetting lastShownCues makes the next tick push the empty list again.
        timedCues = emptyList()
        lastShownCues = null
        subtitleView.setCues(emptyList()) // alte Untertitel sofort weg
        if (url.isNullOrEmpty()) return // Untertitel abgewaehlt
        // Laden im Hintergrund (nicht auf dem platform/main thread — Netz + Parsen kosten).
        Thread {
            val parsed = try {
                val text = when {
                    url.startsWith("http://") || url.startsWith("https://") -> {
                        val conn = URL(url).openConnection() as HttpURLConnection
                        // Connect and read each time out after 8 s. The exception then yields an
                        // empty list.
                        conn.connectTimeout = 8000; conn.readTimeout = 8000
                        try { conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() } }
                        finally { conn.disconnect() }
                    }
                    else -> File(url.removePrefix("file://")).readText()
                }
                parseSubtitle(text)
            } catch (_: Exception) { emptyList() }
            // Nur uebernehmen, wenn dieser Ladevorgang noch der aktuelle ist — sonst hat
            // ein neuerer (andere Sprache) bereits Vorrang.
            if (!released && gen == subtitleLoadGen && parsed.isNotEmpty()) timedCues = parsed
        }.apply { isDaemon = true }.start()
    }

    private fun parseSubtitle(text: String): List<TimedCue> {
        val out = mutableListOf<TimedCue>()
        // Unifies CRLF and lone CR endings so the split and the blank-line checks work for any
        // file.
        val lines = text.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        var i = 0
        while (i < lines.size) {
            // Lines that don't match the regex, such as cue numbers and headers, are skipped by
            // the outer loop.
            val m = timingRegex.find(lines[i])
            if (m != null) {
                val g = m.groupValues
                val start = toMs(g[1], g[2], g[3], g[4])
                val end = toMs(g[5], g[6], g[7], g[8])
                val body = StringBuilder()
                i++
                while (i < lines.size && lines[i].isNotBlank()) {
                    if (body.isNotEmpty()) body.append('\n')
                    body.append(lines[i]); i++
                }
                // HTML-artige Inline-Tags (<i>, …) entfernen, Text ist Klartext.
                val clean = body.toString().replace(Regex("<[^>]+>"), "").trim()
                // Drops cues whose text refers to image regions or image files, since only text
                // cues are rendered.
                val isImage = clean.contains("xywh") || clean.contains(".jpg") ||
                    clean.contains(".jpeg") || clean.contains(".png") ||
                    clean.contains(".webp")
                // Also drops cues with empty text or with end <= start.
                if (clean.isNotEmpty() && end > start && !isImage) {
                    out += TimedCue(start, end, Cue.Builder().setText(clean).build())
                }
            }
            i++
        }
        return out
    }

    /**
     * Normalizes the fraction to milliseconds. For "00:01:02,5" the fraction "5" has one digit and
     * becomes 500, so the result is (0*3600 + 1*60 + 2) * 1000 + 500 = 62500.
     */
    private fun toMs(h: String, m: String, s: String, frac: String): Long {
        val ms = frac.toLongOrNull() ?: 0L
        // Bruchteil auf Millisekunden normieren: 1 Stelle = Zehntel, 2 Stellen = Hundertstel.
        val msVal = when (frac.length) {
            3 -> ms
            2 -> ms * 10
            1 -> ms * 100
            else -> ms
        }
        return ((h.toLongOrNull() ?: 0L) * 3600 + (m.toLongOrNull() ?: 0L) * 60 +
            (s.toLongOrNull() ?: 0L)) * 1000 + msVal
    }

    // -- Lautstaerke-Boost ---------------------------------------------------

    // LoudnessEnhancer (Android-System-Effekt auf der Session des Players).
    // boostMb = zusaetzliche Verstaerkung in MILLIBEL (0..2000; 1000 ≈ +10 dB).
    // Ohne Audio-Session oder bei Fehlern wird false gemeldet.
    private fun applyBoost(): Boolean { return try {
        // A boost of 0 or less only disables an existing enhancer and never creates one.
        if (boostMb <= 0) {
            loudness?.enabled = false
        } else {
            // Without an audio session (tunneling, or session creation failed) no enhancer can
            // attach.
            if (audioSession == 0) return false
            // The enhancer is created once per view and reused for later gain changes.
            val le = loudness ?: LoudnessEnhancer(audioSession).also { loudness = it }
            le.setTargetGain(boostMb.coerceIn(0, 2000))
            le.enabled = true
        }
        true
    } catch (_: Throwable) { false } }

    override fun dispose() {
        if (released) return
        // Set first, so the ticker, method calls and any running subtitle thread stop acting on a
        // released player.
        released = true
        // Releases the effect before the player that owns its audio session.
        try { loudness?.release() } catch (_: Throwable) {}
        loudness = null
        mainHandler.removeCallbacks(positionTicker)
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        eventSink = null
        player.removeListener(playerListener)
        player.release()
    }

    init {
        val url = params["url"] as? String ?: ""
        val headers = params["headers"] as? Map<String, String> ?: emptyMap()
        val startMs = (params["startAtMs"] as? Number)?.toLong() ?: 0L
        val subtitleUrl = params["subtitleUrl"] as? String
        val autoPlay = params["autoPlay"] as? Boolean ?: true
        val tunneling = params["tunneling"] as? Boolean ?: false
        resizeMode = (params["resizeMode"] as? Number)?.toInt() ?: RESIZE_ZOOM

        // Video als SurfaceView unten, transparenter SubtitleView darueber → nativ
        // gerenderte Untertitel. Die Frame-Skalierung uebernimmt applyResize()
        // (Best/Fill/Stretch), daher Center-Gravity.
        container.addView(
            surfaceView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER,
            ),
        )
        // Only on a size change: applyResize sets layout params, which lays the container out again.
        container.addOnLayoutChangeListener { _, l, t, r, b, oldL, oldT, oldR, oldB ->
            if (r - l != oldR - oldL || b - t != oldB - oldT) applyResize()
        }
        container.addView(
            subtitleView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ),
        )
        // Untertitel-Optik anwenden (nur eigenes Styling, Position ueber Bottom-Padding).
        applySubtitleStyle(
            fontSize = (params["subFontSize"] as? Number)?.toFloat() ?: 22f,
            fontColor = (params["subFontColor"] as? Number)?.toInt() ?: Color.WHITE,
            bgColor = (params["subBgColor"] as? Number)?.toInt() ?: 0x99000000.toInt(),
            bottomFraction = (params["subBottomFraction"] as? Number)?.toFloat() ?: 0f,
            edgeType = (params["subEdgeType"] as? Number)?.toInt() ?: 0,
            font = params["subFont"] as? String ?: "default",
        )
        subOffsetMs = (params["subOffsetMs"] as? Number)?.toLong() ?: 0L

        val trackSelector = DefaultTrackSelector(context).apply {
            if (tunneling) {
                // Tunneling is only switched on when requested. Without it, the track selector
                // keeps its defaults.
                setParameters(buildUponParameters().setTunnelingEnabled(true))
            }
        }

        // Grosszuegiger Vorlauf-Puffer (30-60 s).
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                30_000,   // min ahead (Ziel)
                60_000,   // max ahead
                2_500,    // Wiedergabe starten, sobald diese Menge da ist
                5_000,    // nach Rebuffer: erst ab 5 s weiter
            )
            .build()
        // The Dart-supplied headers are sent with every HTTP media request. Redirects between http
        // and https are followed.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(headers)
        // DefaultDataSource uebernimmt file://-URIs (lokale Offline-Dateien) und
        // leitet http(s):// an den HTTP-Factory weiter — ein DataSource.Factory fuer
        // beides.
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
        // Decoder-Fallback + Extension-Renderer (bevorzugt): faellt auf andere Decoder
        // zurueck statt hart zu scheitern.
        val renderers = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        player = ExoPlayer.Builder(context, renderers)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()

        // Render-Ziel: SurfaceView.
        player.setVideoSurfaceView(surfaceView)

        // Audio-Session fuer den Lautstaerke-Verstaerker, nur ohne Tunneling. Mit
        // Tunneling bleibt audioSession 0, ein Boost meldet dann false.
        if (!tunneling) {
            try {
                // Sets the session before playback starts, so the enhancer and the player share
                // it.
                audioSession = Util.generateAudioSessionIdV21(context)
                player.audioSessionId = audioSession
            } catch (_: Throwable) { audioSession = 0 }
        }
        boostMb = (params["volumeBoostMb"] as? Number)?.toInt() ?: 0
        // Applies the initial boost only after the audio session is known.
        applyBoost()

        player.addListener(playerListener)
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        // Seeks after prepare and before playWhenReady, so playback begins at startMs.
        if (startMs > 0) player.seekTo(startMs)
        player.playWhenReady = autoPlay
        if (!subtitleUrl.isNullOrEmpty()) setSubtitle(subtitleUrl)

        // Handlers are registered last, so no Dart call reaches a half-built player. Events sent
        // before onListen are dropped by send().
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
        // Starts the 250 ms loop. It re-posts itself until released.
        mainHandler.post(positionTicker)
    }

    companion object {
        private const val RESIZE_FIT = 0   // Best:    ganzes Video, +Balken
        private const val RESIZE_ZOOM = 1  // Fill:    fuellt Breite/Hoehe
        private const val RESIZE_FILL = 2  // Stretch: fuellt den Bildschirm
        /**
         * Groups 1-4 are the start time (h, m, s, fraction) and groups 5-8 the end time. A comma
         * or a dot may separate the fraction. The hour field may be left out (WebVTT's mm:ss.ttt);
         * its group is then empty and counts as 0.
         */
        private val timingRegex = Regex("""(?:(\d{1,2}):)?(\d{2}):(\d{2})[,.](\d{1,3})\s*-->\s*(?:(\d{1,2}):)?(\d{2}):(\d{2})[,.](\d{1,3})""")
    }
}
