/*
 * Reads the rate-the-app thresholds from a string map, converting each value and falling back to a
 * resource default when a key is absent or cannot be parsed.
 */
package com.talnemex.v3.items

import android.content.res.Resources
import com.norvolin.tv.vote.VoteBoolResources
import com.norvolin.tv.vote.VoteIntResources
import java.io.Serializable

/**
 * When to offer the user to rate the app, from the "vote_config" block of the config; values the
 * block lacks come from the app's resources.
 */
data class VoteOfferParams(
    val watchThreshold: Int,
    val voteCount: Int,
    val repeatInterval: Int,
    val maxVotes: Int,
    val cooldown: Int,
    val enabled: Boolean
) : Serializable {
    companion object {
        operator fun get(config: Map<String, String>?, resources: Resources): VoteOfferParams {
            // Each value is parsed as an Int, so a null config, a missing key or text such as
            // "10s" all take the resource default.
            fun int(key: String, defaultRes: Int) = config?.get(key)?.toIntOrNull() ?: resources.getInteger(defaultRes)
            // Cooldown has no resource default and falls back to 0. Enabled accepts only exactly
            // "true" or "false", and any other text takes the resource flag.
            return VoteOfferParams(
                watchThreshold = int("watch_threshold", VoteIntResources.watchSecondsToCountId),
                voteCount = int("vote_count", VoteIntResources.requiredWatchCountId),
                repeatInterval = int("repeat_interval", VoteIntResources.watchSecondsToNotifyId),
                maxVotes = int("max_votes", VoteIntResources.requiredLaunchCountId),
                cooldown = config?.get("cooldown")?.toIntOrNull() ?: 0,
                enabled = config?.get("enabled")?.toBooleanStrictOrNull() ?: resources.getBoolean(VoteBoolResources.voteEnabled)
            )
        }
    }
}
