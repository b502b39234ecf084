package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The place in the POI bottom sheet that holds a POI's audio guide player.
 */
class AudioPlayerView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet)
