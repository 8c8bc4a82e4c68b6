package app.player

/**
 * Verimatrix (VCAS) client of the player. No Verimatrix client library is part of this build, so
 * there is no VCAS client id to send with a stream request.
 */
class VcasManager private constructor() {
    fun getVcas(): String? = null

    companion object {
        private val shared by lazy { VcasManager() }

        @JvmStatic
        fun getInstance(): VcasManager = shared
    }
}
