// Stand-in for Media3, which can't be had here: the subtitle view shows the cues' text, one cue a
// line, at the bottom, in the given style.
package androidx.media3.ui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.widget.TextView
import androidx.media3.common.text.Cue

/**
 * Window and edge colors are dropped and the edge type is only stored, while Media3 draws them.
 */
class CaptionStyleCompat(
    val foregroundColor: Int,
    val backgroundColor: Int,
    windowColor: Int,
    val edgeType: Int,
    edgeColor: Int,
    val typeface: Typeface?,
)

class SubtitleView(context: Context) : TextView(context) {
    var captionStyle: CaptionStyleCompat? = null
        private set
    /**
     * Starts at 0 here; Media3's SubtitleView defaults to 0.08 of its height.
     */
    private var bottomPaddingFraction = 0f

    init {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    fun setCues(cues: List<Cue>) {
        val text = SpannableString(cues.joinToString("\n") { it.text ?: "" })
        captionStyle?.let { text.setSpan(BackgroundColorSpan(it.backgroundColor), 0, text.length, 0) }
        setText(text)
    }

    fun setStyle(style: CaptionStyleCompat) {
        captionStyle = style
        setTextColor(style.foregroundColor)
        typeface = style.typeface
    }

    fun setFixedTextSize(unit: Int, size: Float) = setTextSize(unit, size)

    fun setBottomPaddingFraction(fraction: Float) {
        bottomPaddingFraction = fraction
        setPadding(0, 0, 0, (height * fraction).toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setPadding(0, 0, 0, (h * bottomPaddingFraction).toInt())
    }

    // Cues here carry no embedded styles or sizes, so there is nothing to turn off.
    fun setApplyEmbeddedStyles(applyEmbeddedStyles: Boolean) {}

    fun setApplyEmbeddedFontSizes(applyEmbeddedFontSizes: Boolean) {}
}
