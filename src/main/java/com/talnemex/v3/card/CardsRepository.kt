/*
 * Keeps the CardsApi passed at construction as a private property.
 */
package com.talnemex.v3.card

class CardsRepository(private val cardsApi: CardsApi)
