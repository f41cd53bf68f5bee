/*
 * Builds the upsell's feature list in Compose. PRO_FEATURES supplies string resource ids in
 * display order, and ProFeatureList turns each id into one row of a coloured dot and its text.
 * When a listener is given, tapping a row passes that row's resource id to it. The dot takes the
 * accent colour from the app settings, and the text takes the ambient LocalTextColor.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.AppSettings
import com.velvonor.file.explorer.R

/** What the pro version adds, in the upsell's order. */
val PRO_FEATURES = intArrayOf(
    R.string.feature_ads, R.string.feature_themes, R.string.feature_smart_selection,
    R.string.feature_auto_clean_recycle_bin, R.string.feature_widgets
)

/** The pro features, one row each behind a dot of the accent colour; a tap goes to listener when one is set. */
@Composable
fun ProFeatureList(listener: FeatureClickListener?) {
    Column(Modifier.fillMaxWidth()) {
        for (feature in PRO_FEATURES) {
            val row = Modifier.fillMaxWidth()
            // The clickable modifier is added only when a listener exists, so with null the rows
            // ignore taps. Padding comes after it, so the padding lies inside the tap area.
            Row(
                (if (listener != null) row.clickable { listener.onFeatureClick(feature) } else row).padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The accent colour is read during composition, so a changed setting appears on
                // the next recomposition.
                Box(Modifier.size(8.dp).background(Color(AppSettings.getAccentColor()), CircleShape))
                BasicText(
                    stringResource(feature),
                    Modifier.padding(start = 12.dp),
                    style = TextStyle(color = LocalTextColor.current, fontSize = 15.sp)
                )
            }
        }
    }
}
