/*
 * Sets up the Robolectric device so the app finds fingerprint hardware with one enrolled print, a
 * secure keyguard and the USE_FINGERPRINT permission. It also adds a security provider under the
 * name AndroidKeyStore. Key pairs move one way: the provider's RSA KeyPairGenerator stores each
 * pair it makes in the shared pairs map, under the alias from its KeyGenParameterSpec, and the
 * KeyStore engine answers every lookup from that same map. install() must run before the app asks
 * for either service, and touch() then completes the authentication the app has started on the
 * shadow fingerprint manager.
 */
package com.talnemex.host

import android.Manifest
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/**
 * The host's fingerprint reader, as a device with one enrolled finger and a secure lock screen has it
 * (Robolectric's fingerprint and keyguard managers), and the Android keystore it needs, which Robolectric
 * lacks: a plain in-memory stand-in holding RSA key pairs under their alias.
 */
object FingerprintReader {
    /**
     * This getter is read on each access, so it follows the application of the current Robolectric
     * environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    fun install() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        reader().apply { setIsHardwareDetected(true); setDefaultFingerprints(1) }
        shadowOf(app.getSystemService(KeyguardManager::class.java)).apply { setIsKeyguardSecure(true); setIsDeviceSecure(true) }
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        // The guard lets repeated installs in one JVM register the provider only once, and
        // addProvider appends it at the lowest priority.
        if (Security.getProvider(STORE) == null) Security.addProvider(KeyStoreProvider())
    }

    /** The user lays the enrolled finger on the reader. */
    fun touch() = reader().authenticationSucceeds()

    private fun reader(): ShadowFingerprintManager = Shadow.extract(app.getSystemService(FingerprintManager::class.java))

    private const val STORE = "AndroidKeyStore"
    /**
     * Every Generator and Store instance shares this map; generateKeyPair is the only thing that
     * adds entries, and engineDeleteEntry is the only thing that removes them.
     */
    private val pairs = HashMap<String, KeyPair>()

    private class KeyStoreProvider : Provider(STORE, "1", "host stand-in") {
        init {
            putService(object : Service(this, "KeyStore", STORE, Store::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?) = Store()
            })
            putService(object : Service(this, "KeyPairGenerator", "RSA", Generator::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?) = Generator()
            })
        }
    }

    private class Generator : KeyPairGeneratorSpi() {
        private var alias = ""
        /**
         * The requested key size is ignored, because generateKeyPair always makes 2048-bit keys.
         */
        override fun initialize(keysize: Int, random: SecureRandom?) = Unit
        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Any spec other than a KeyGenParameterSpec throws ClassCastException at this cast.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        /**
         * A second pair generated under the same alias replaces the first one in pairs.
         */
        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().also { pairs[alias] = it }
    }

    /**
     * Wraps only a public key so that Store can return certificates; verify accepts every key, and
     * the encoded form is the key's own encoding.
     */
    private class Cert(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        override fun getEncoded() = key.encoded
        override fun verify(key: PublicKey?) = Unit
        override fun verify(key: PublicKey?, sigProvider: String?) = Unit
        override fun toString() = "host key"
    }

    private class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias yields null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
        override fun engineGetCertificateChain(alias: String) = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = pairs[alias]?.public?.let(::Cert)
        override fun engineGetCreationDate(alias: String) = Date()
        /**
         * Imported entries are dropped, so Store holds only the pairs that Generator made.
         */
        override fun engineSetKeyEntry(alias: String, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = Unit
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) = Unit
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) = Unit
        override fun engineDeleteEntry(alias: String) { pairs.remove(alias) }
        /**
         * Enumerates a copy of the keys, so deleting entries while iterating does not disturb the
         * enumeration.
         */
        override fun engineAliases() = Collections.enumeration(pairs.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in pairs
        override fun engineSize() = pairs.size
        override fun engineIsKeyEntry(alias: String) = alias in pairs
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
