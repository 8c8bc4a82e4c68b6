/*
 * Holds a CardsRepository passed at construction and declares no other members.
 */
package com.talnemex.v3.blocks

import com.talnemex.v3.card.CardsRepository

class CardBlocks(private val cardsRepository: CardsRepository)
