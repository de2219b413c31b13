// Stand-in for Media3, which can't be had here: a cue is its text.
package androidx.media3.common.text

class Cue private constructor(val text: CharSequence?) {
    class Builder {
        private var text: CharSequence? = null

        fun setText(text: CharSequence) = apply { this.text = text }

        fun build() = Cue(text)
    }
}
