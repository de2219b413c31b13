// Stand-in for Media3, which can't be had here: what ExoPlayer reports and takes.
package androidx.media3.common

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onVideoSizeChanged(videoSize: VideoSize) {}
        fun onPlayerError(error: PlaybackException) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

class MediaItem private constructor(val uri: String) {
    companion object {
        fun fromUri(uri: String) = MediaItem(uri)
    }
}

class VideoSize(val width: Int, val height: Int, val pixelWidthHeightRatio: Float = 1f)

/**
 * Media3 derives errorCodeName from an integer error code; this stub takes the name directly.
 */
class PlaybackException(message: String, val errorCodeName: String) : Exception(message)
