/*
 * Draws the offers held by OffersViewModel as a scrolling column of cards. Each card shows the app
 * name, an optional description, one line per reward level and a waiting-for-install note. A tap
 * calls chooseOffer on PrizeViewModel with that card's campaign.
 */
package presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import q0.AppCampaign
import theme.PrizeScreenTheme

/** The offers, one card each; choosing a card goes through [prizeViewModel]. */
@Composable
fun PrizeScreen(
    prizeViewModel: PrizeViewModel,
    sessionViewModel: SessionViewModel,
    offersViewModel: OffersViewModel,
    theme: PrizeScreenTheme,
) {
    // Scrolling is applied before padding, so the 16 dp padding sits inside the scrolled content
    // and scrolls with it.
    Column(
        Modifier.fillMaxSize().background(theme.background).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Reading offers here subscribes the screen to that state; because it uses a never-equal
        // policy, every refresh redraws the list even when the values match.
        offersViewModel.offers.forEach { campaign ->
            OfferCard(campaign, theme) { prizeViewModel.chooseOffer(campaign) }
        }
    }
}

@Composable
private fun OfferCard(campaign: AppCampaign, theme: PrizeScreenTheme, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    // Clickable comes before padding, so the tap area covers the whole card, padding included.
    Row(Modifier.fillMaxWidth().background(theme.card, shape).clickable(onClick = onClick).padding(12.dp)) {
        // the icon's placeholder: one solid shape, nothing is fetched
        Box(Modifier.size(48.dp).background(theme.iconPlaceholder, shape))
        Column(Modifier.padding(start = 12.dp)) {
            Text(campaign.appName, color = theme.text, fontWeight = FontWeight.Bold)
            // An empty description adds no line, so no blank gap appears.
            if (campaign.description.isNotEmpty()) Text(campaign.description, color = theme.secondaryText)
            campaign.rewardConfigs.forEach {
                Text("Level ${it.level}: play ${it.duration} s, earn ${it.points} points", color = theme.reward)
            }
            if (campaign.waitingInstall) Text("Waiting for install", color = theme.secondaryText)
        }
    }
}
