// Stand-in for Media3, which can't be had here. The player decodes nothing and draws no frames: it
// reads the media item through its data source, takes the duration and picture size from the MP4
// header, keeps the playback state and a clock that runs with the main looper's time, and reports
// media that it cannot read as an error.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

class ExoPlayer private constructor(private val dataSourceFactory: DataSource.Factory) : Player {
    class Builder(context: Context, renderersFactory: DefaultRenderersFactory) {
        private lateinit var mediaSourceFactory: DefaultMediaSourceFactory

        /**
         * The track selector is dropped here, so its parameters never reach the player, unlike
         * Media3's builder.
         */
        fun setTrackSelector(trackSelector: DefaultTrackSelector) = this

        fun setLoadControl(loadControl: DefaultLoadControl) = this

        fun setMediaSourceFactory(factory: DefaultMediaSourceFactory) = apply { mediaSourceFactory = factory }

        /**
         * Building without setMediaSourceFactory throws here, as the lateinit is unset; Media3's
         * builder falls back to a default media source factory.
         */
        fun build() = ExoPlayer(mediaSourceFactory.dataSourceFactory)
    }

    /**
     * Callbacks and timers always run on the main looper here, while Media3 by default uses the
     * looper of the thread that built the player.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    private var mediaItem: MediaItem? = null
    private var wantsToPlay = false
    private var speed = 1f
    // The position at baseTime (SystemClock.uptimeMillis()); it runs on from there while playing.
    private var basePosition = 0L
    private var baseTime = 0L

    var audioSessionId = 0
    var playbackState = Player.STATE_IDLE
        private set
    // C.TIME_UNSET until the media is read.
    var duration = Long.MIN_VALUE + 1
        private set
    val isPlaying get() = playbackState == Player.STATE_READY && wantsToPlay
    val currentPosition: Long
        get() = if (!isPlaying) basePosition
        else minOf(duration, basePosition + ((SystemClock.uptimeMillis() - baseTime) * speed).toLong())
    var playWhenReady: Boolean
        get() = wantsToPlay
        set(value) = change { wantsToPlay = value }

    private val endCheck = Runnable { change { if (basePosition >= duration) playbackState = Player.STATE_ENDED } }
    private val readyAgain = Runnable { change { if (playbackState == Player.STATE_BUFFERING) playbackState = Player.STATE_READY } }

    /** Applies [block] from the current position, then reports what changed and times the end. */
    private fun change(block: () -> Unit) {
        val oldState = playbackState
        val wasPlaying = isPlaying
        basePosition = currentPosition
        baseTime = SystemClock.uptimeMillis()
        block()
        handler.removeCallbacks(endCheck)
        if (isPlaying) handler.postDelayed(endCheck, ((duration - basePosition) / speed).toLong() + 1)
        if (playbackState != oldState) listeners.forEach { it.onPlaybackStateChanged(playbackState) }
        if (isPlaying != wasPlaying) listeners.forEach { it.onIsPlayingChanged(isPlaying) }
    }

    fun addListener(listener: Player.Listener) = listeners.add(listener)

    fun removeListener(listener: Player.Listener) = listeners.remove(listener)

    fun setMediaItem(item: MediaItem) {
        mediaItem = item
    }

    // Nothing is drawn on the surface.
    fun setVideoSurfaceView(surfaceView: SurfaceView) {}

    fun prepare() {
        val uri = mediaItem?.uri ?: return
        change { playbackState = Player.STATE_BUFFERING }
        val source = dataSourceFactory.createDataSource()
        Thread {
            val outcome = try {
                source.open(uri).use { Mp4Header(it) }
            } catch (e: PlaybackException) {
                e
            } catch (e: IOException) {
                PlaybackException("Source error: $e", "ERROR_CODE_IO_UNSPECIFIED")
            }
            handler.post { loaded(outcome) }
        }.apply { isDaemon = true }.start()
    }

    private fun loaded(outcome: Any) {
        if (outcome is PlaybackException) {
            listeners.forEach { it.onPlayerError(outcome) }
            return change { playbackState = Player.STATE_IDLE }
        }
        val header = outcome as Mp4Header
        duration = header.durationMs
        if (header.width > 0) listeners.forEach { it.onVideoSizeChanged(VideoSize(header.width, header.height)) }
        change {
            basePosition = basePosition.coerceIn(0, duration)
            playbackState = Player.STATE_READY
        }
    }

    fun play() {
        playWhenReady = true
    }

    fun pause() {
        playWhenReady = false
    }

    fun setPlaybackSpeed(speed: Float) {
        require(speed > 0) { "speed must be positive" }
        change { this.speed = speed }
    }

    fun seekTo(positionMs: Long) = change {
        basePosition = if (duration < 0) maxOf(0, positionMs) else positionMs.coerceIn(0, duration)
        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
            playbackState = Player.STATE_BUFFERING
            handler.post(readyAgain)
        }
    }

    /** No callback comes after this. */
    fun release() {
        listeners.clear()
        handler.removeCallbacksAndMessages(null)
    }
}

/** An MP4 file's duration (moov/mvhd) and picture size (tkhd of the first track that has one). */
private class Mp4Header(stream: InputStream) {
    var durationMs = -1L
    var width = 0
    var height = 0

    init {
        val input = DataInputStream(stream)
        try {
            var first = true
            while (durationMs < 0) {
                val size = input.readInt().toLong() and 0xffffffffL
                val type = String(ByteArray(4).also(input::readFully), Charsets.ISO_8859_1)
                if (first && type != "ftyp") throw IOException("no ftyp box")
                first = false
                val body = if (size == 1L) input.readLong() - 16 else size - 8
                if (type == "moov") {
                    val moov = ByteBuffer.wrap(ByteArray(body.toInt()).also(input::readFully))
                    parse(moov, moov.limit())
                } else {
                    input.skipNBytes(body)
                }
            }
        } catch (e: Exception) {
            throw PlaybackException("None of the available extractors could read the stream: $e",
                "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED")
        }
    }

    private fun parse(box: ByteBuffer, end: Int) {
        while (box.position() + 8 <= end) {
            val start = box.position()
            val next = start + box.int
            val type = String(ByteArray(4).also { box.get(it) }, Charsets.ISO_8859_1)
            when (type) {
                "trak" -> parse(box, next)
                "mvhd" -> {
                    val version = box.int ushr 24
                    box.position(box.position() + if (version == 1) 16 else 8)
                    val timescale = box.int
                    val units = if (version == 1) box.long else box.int.toLong() and 0xffffffffL
                    durationMs = units * 1000 / timescale
                }
                "tkhd" -> if (width == 0) {
                    val version = box.int ushr 24
                    box.position(box.position() + (if (version == 1) 32 else 20) + 52)
                    width = box.int shr 16
                    height = box.int shr 16
                }
            }
            box.position(next)
        }
    }
}

// The buffer durations and renderer settings change nothing here: no media is buffered or decoded.
class DefaultLoadControl private constructor() {
    class Builder {
        /** Min and max buffer, buffer to start playback, and to resume after a rebuffer. */
        fun setBufferDurationsMs(vararg durationsMs: Int) = this

        fun build() = DefaultLoadControl()
    }
}

class DefaultRenderersFactory(context: Context) {
    fun setEnableDecoderFallback(enable: Boolean) = this

    fun setExtensionRendererMode(mode: Int) = this

    companion object {
        const val EXTENSION_RENDERER_MODE_PREFER = 2
    }
}
