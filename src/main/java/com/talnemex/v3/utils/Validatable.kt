/*
 * Lets a type report whether its current state passes validation.
 */
package com.talnemex.v3.utils

interface Validatable  {
    val isValid : Boolean
}
