@file:JvmName("ThemeWrapper")

package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The text colour of the app's Compose content, set by its theme. */
val LocalTextColor = staticCompositionLocalOf { Color(0xDE000000) }

/**
 * The app's theme for Compose content: light or dark text. The Material colour schemes (and with
 * them Android 12's dynamic colours) are not in this build, so dynamicColor changes nothing.
 */
@Composable
fun wrap(darkTheme: Boolean = false, dynamicColor: Boolean = false, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalTextColor provides if (darkTheme) Color.White else Color(0xDE000000), content = content)
}
