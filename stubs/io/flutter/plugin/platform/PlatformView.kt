// Stand-in for Flutter's embedding, which can't be had here.
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View
    fun dispose()
}
