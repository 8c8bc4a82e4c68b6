package com.talnemex.api

import java.io.IOException

/** Thrown when a call fails because it was canceled, so it is not taken for a lost connection. */
class CanceledException : IOException("Canceled")
