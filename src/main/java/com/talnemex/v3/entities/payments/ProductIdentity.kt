/*
 * Identifies what a payment is for, either a subscription product or a content purchase, and
 * serves as a key in hash sets and maps. Equality depends on the subtype and its single id, and
 * the hash on the id alone, so Subscription("x") and Purchase("x") share a hash code but are never
 * equal.
 */
package com.talnemex.v3.entities.payments

import java.io.Serializable

sealed class ProductIdentity : Serializable {
    class Subscription(val productId: String) : ProductIdentity() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Subscription) return false

            if (productId != other.productId) return false

            return true
        }

        override fun hashCode(): Int {
            return productId.hashCode()
        }


        override fun toString(): String {
            return "Subscription(productId=$productId)"
        }
    }

    class Purchase(val contentId: String) : ProductIdentity() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Purchase) return false

            if (contentId != other.contentId) return false

            return true
        }

        override fun hashCode(): Int {
            return contentId.hashCode()
        }

        override fun toString(): String {
            return "Purchase(contentId=$contentId)"
        }
    }
}
