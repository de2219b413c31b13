// Stand-in for Media3, which can't be had here: data sources open a URI as a stream.
package androidx.media3.datasource

import android.content.Context
import android.net.Uri
import androidx.media3.common.PlaybackException
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

interface DataSource {
    /**
     * Here opening gives a stream; Media3's DataSource.open takes a DataSpec and returns a length,
     * with bytes then pulled through read.
     */
    fun open(uri: String): InputStream

    fun interface Factory {
        fun createDataSource(): DataSource
    }
}

/** Reads files (paths and file:// URIs) and hands http(s) to the given factory's source. */
class DefaultDataSource(private val http: DataSource) : DataSource {
    class Factory(context: Context, private val baseDataSourceFactory: DataSource.Factory) : DataSource.Factory {
        override fun createDataSource() = DefaultDataSource(baseDataSourceFactory.createDataSource())
    }

    override fun open(uri: String): InputStream {
        val parsed = Uri.parse(uri)
        if (parsed.scheme == "http" || parsed.scheme == "https") return http.open(uri)
        return try {
            // Any scheme besides http(s) and file is opened as a path here, whereas Media3's
            // DefaultDataSource also reads asset, content and data URIs.
            FileInputStream(if (parsed.scheme == "file") parsed.path else uri)
        } catch (e: FileNotFoundException) {
            throw PlaybackException("Source error: ${e.message}", "ERROR_CODE_IO_FILE_NOT_FOUND")
        }
    }
}

class DefaultHttpDataSource(
    private val requestProperties: Map<String, String>,
    private val allowCrossProtocolRedirects: Boolean,
) : DataSource {
    class Factory : DataSource.Factory {
        private var requestProperties = emptyMap<String, String>()
        private var allowCrossProtocolRedirects = false

        fun setDefaultRequestProperties(properties: Map<String, String>) = apply { requestProperties = properties }

        fun setAllowCrossProtocolRedirects(allow: Boolean) = apply { allowCrossProtocolRedirects = allow }

        override fun createDataSource() = DefaultHttpDataSource(requestProperties, allowCrossProtocolRedirects)
    }

    override fun open(uri: String): InputStream {
        val connection = URL(uri).openConnection() as HttpURLConnection
        requestProperties.forEach(connection::setRequestProperty)
        val code = connection.responseCode
        // HttpURLConnection follows redirects within one protocol; this follows the others.
        val location = connection.getHeaderField("Location")
        if (code in 300..399 && allowCrossProtocolRedirects && location != null) {
            return open(URL(connection.url, location).toString())
        }
        if (code !in 200..299) throw PlaybackException("Response code: $code", "ERROR_CODE_IO_BAD_HTTP_STATUS")
        return connection.inputStream
    }
}
