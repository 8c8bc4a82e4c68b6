/*
 * Declares an empty class with no members or behavior.
 */
package com.talnemex.mvp.usecase

class RxUseCases
