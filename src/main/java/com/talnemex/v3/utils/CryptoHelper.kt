/*
 * Encrypts strings with an RSA key pair kept in the Android keystore under one alias, returning
 * Base64 text, and builds a fingerprint CryptoObject whose cipher decrypts that text. Both cipher
 * builders first call isKeyReady, which creates the key pair on first use. The private key needs
 * user authentication, so the caller authenticates with the CryptoObject and then passes its
 * cipher to decode. Failures are logged and turned into null.
 */
package com.talnemex.v3.utils

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.talnemex.utils.DebugLog
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

class CryptoHelper(private val onKeystoreDropped: () -> Unit) {

    companion object {
        private const val keyAlias = "SecureKey"
        private const val providerName = "AndroidKeyStore"
        private const val transformation = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"
    }


    /**
     * The keystore must be loaded before use; any failure leaves this null, and isKeyReady then
     * reports false.
     */
    private val keyStore: KeyStore? by lazy {
        runSafely<KeyStore> { KeyStore.getInstance(providerName).apply { load(null) } }
    }

    private val keyPairGenerator: KeyPairGenerator? by lazy {
        runSafely<KeyPairGenerator> { KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, providerName) }
    }

    /**
     * A single Cipher serves both directions, so each init resets it: calling encode
     * re-initialises the cipher already handed out in a CryptoObject.
     */
    private val cipher by lazy {
        runSafely<Cipher> { Cipher.getInstance(transformation) }
    }


    private fun buildKeyGenSpec() =
            KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setUserAuthenticationRequired(true)
                    .build()


    private fun deleteInvalidKey() {
        runSafely<Unit> { keyStore?.deleteEntry(keyAlias) }
        onKeystoreDropped()
    }

    /**
     * True whenever a generator exists. An exception from genKeyPair is not caught here; it
     * reaches isKeyReady's runSafely, which returns false.
     */
    private fun generateKeyPair() = keyPairGenerator?.apply {
        initialize(buildKeyGenSpec())
        genKeyPair()
    } != null


    private fun createDecryptCipher(): Cipher? {
        if (!isKeyReady()) return null

        return try {
            // Keystore entries carry no password, hence null.
            val privateKey = keyStore?.getKey(keyAlias, null) as PrivateKey?
            privateKey?.let { key -> cipher?.apply { init(Cipher.DECRYPT_MODE, key) } }
        } catch (e: KeyPermanentlyInvalidatedException) {
            deleteInvalidKey()
            // The key and callback are handled before rethrowing; createCryptoObject's runSafely
            // then logs the exception and yields null.
            throw e
        }
    }

    private fun createEncryptCipher(): Cipher? {
        if (!isKeyReady()) return null

        return try {
            // The certificate key is rebuilt through KeyFactory from its X.509 encoding.
            val publicKey = keyStore?.getCertificate(keyAlias)?.publicKey?.let { key ->
                KeyFactory.getInstance(key.algorithm).generatePublic(X509EncodedKeySpec(key.encoded))
            }
            publicKey?.let { key ->
                // SHA-256 as the main digest, SHA-1 for MGF1
                val spec = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
                cipher?.apply { init(Cipher.ENCRYPT_MODE, key, spec) }
            }
        } catch (e: KeyPermanentlyInvalidatedException) {
            deleteInvalidKey()
            throw e
        }
    }


    private inline fun <T> runSafely(block: () -> T): T? =
            try {
                block()
            } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
                DebugLog.e(this, e)
                null
            }


    /**
     * Null when the key is unavailable, invalidated or the cipher cannot be initialised.
     */
    fun createCryptoObject() = runSafely { createDecryptCipher() }?.let { FingerprintManagerCompat.CryptoObject(it) }

    fun decode(encodedString: String, cipher: Cipher) = runSafely {
        // NO_WRAP matches the encoding used by encode.
        val bytes = Base64.decode(encodedString, Base64.NO_WRAP)
        return@runSafely String(cipher.doFinal(bytes))
    }

    fun encode(inputString: String) = runSafely {
        val cipher = createEncryptCipher()
        val result = cipher?.doFinal(inputString.toByteArray())
        return@runSafely result?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
    }

    /**
     * False if any step throws; otherwise a missing alias triggers key generation.
     */
    fun isKeyReady() = runSafely {
        return@runSafely keyStore != null &&
                cipher != null &&
                (keyStore?.containsAlias(keyAlias) == true || generateKeyPair())
    } == true

}
