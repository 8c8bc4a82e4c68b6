/*
 * Binds the shared VotesManager behaviour to the audio show content type.
 */
package com.talnemex.v3.entities

import com.talnemex.v3.items.ContentType

object AudioShowsVotesManager : VotesManager(ContentType.AUDIOSHOWS)
