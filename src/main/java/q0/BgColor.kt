package q0

import kotlinx.serialization.Serializable

/** An entry of a campaign's `bg_colors`; AppCampaign reads none of its fields. */
@Serializable
class BgColor
