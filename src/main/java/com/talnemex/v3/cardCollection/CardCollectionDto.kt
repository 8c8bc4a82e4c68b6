/*
 * Declares CardCollectionDto as an empty class with no properties.
 */
package com.talnemex.v3.cardCollection

class CardCollectionDto
