// Stand-in for Media3, which can't be had here: it selects nothing, so tunneling changes nothing.
package androidx.media3.exoplayer.trackselection

import android.content.Context

class DefaultTrackSelector(context: Context) {
    class ParametersBuilder {
        fun setTunnelingEnabled(enabled: Boolean) = this
    }

    fun buildUponParameters() = ParametersBuilder()

    fun setParameters(parameters: ParametersBuilder) {}
}
