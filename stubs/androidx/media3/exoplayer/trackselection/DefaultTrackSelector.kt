// Stand-in for Media3, which can't be had here: it selects nothing and keeps its tunneling flag.
package androidx.media3.exoplayer.trackselection

import android.content.Context

class DefaultTrackSelector(context: Context) {
    var tunnelingEnabled = false
        private set

    class ParametersBuilder(var tunnelingEnabled: Boolean) {
        fun setTunnelingEnabled(enabled: Boolean) = apply { tunnelingEnabled = enabled }
    }

    fun buildUponParameters() = ParametersBuilder(tunnelingEnabled)

    fun setParameters(parameters: ParametersBuilder) {
        tunnelingEnabled = parameters.tunnelingEnabled
    }
}
