// Stand-in for Media3, which can't be had here.
package androidx.media3.common.util

import android.content.Context
import android.media.AudioManager

object Util {
    @JvmStatic
    fun generateAudioSessionIdV21(context: Context): Int =
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).generateAudioSessionId()
}
