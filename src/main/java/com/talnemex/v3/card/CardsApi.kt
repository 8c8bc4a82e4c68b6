package com.talnemex.v3.card

/**
 * Retrofit service of the card collections (the v4 pages stack); no call of it is used yet.
 */
interface CardsApi
