/*
 * Binds the shared VotesManager behaviour to the movies content type.
 */
package com.talnemex.v3.entities

import com.talnemex.v3.items.ContentType

object MoviesVotesManager : VotesManager(ContentType.MOVIES)
