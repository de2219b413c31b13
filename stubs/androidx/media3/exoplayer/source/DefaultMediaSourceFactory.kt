// Stand-in for Media3, which can't be had here: the player reads its media through this factory's
// data sources.
package androidx.media3.exoplayer.source

import androidx.media3.datasource.DataSource

class DefaultMediaSourceFactory(val dataSourceFactory: DataSource.Factory)
