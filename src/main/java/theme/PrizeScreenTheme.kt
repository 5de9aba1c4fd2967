/*
 * Holds the prize screen's Compose colors, shared through one companion instance.
 */
package theme

import androidx.compose.ui.graphics.Color

class PrizeScreenTheme(
    val background: Color,
    val card: Color,
    val text: Color,
    val secondaryText: Color,
    val reward: Color,
    val iconPlaceholder: Color,
) {
    companion object {
        /**
         * Shared palette of fixed color constants; changing a value here restyles every reader of
         * instance.
         */
        val instance = PrizeScreenTheme(
            background = Color(0xFFF2F2F7),
            card = Color.White,
            text = Color(0xFF1B1B1F),
            secondaryText = Color(0xFF55556A),
            reward = Color(0xFF1E6B3A),
            iconPlaceholder = Color(0xFF7A5AF8),
        )
    }
}
