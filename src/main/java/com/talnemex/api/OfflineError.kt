/*
 * An IOException subtype that only wraps the given cause.
 */
package com.talnemex.api

import java.io.IOException

class OfflineError(cause: Throwable) : IOException(cause)
