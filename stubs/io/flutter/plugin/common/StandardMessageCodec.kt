// Stand-in for Flutter's embedding, which can't be had here: messages stay objects, so nothing is
// encoded.
package io.flutter.plugin.common

interface MessageCodec<T>

class StandardMessageCodec : MessageCodec<Any?> {
    companion object {
        @JvmField val INSTANCE = StandardMessageCodec()
    }
}
