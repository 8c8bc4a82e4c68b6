/*
 * Provides the authentication config, starting from the copy saved on disk. configObservable loads
 * a new config once the device is online and shares it through a cached Single. A successful API
 * result is converted, stored in authConfig and saved to disk. If the API still fails after
 * retries, the general config from ConfigLoader is mapped into an auth config instead, and
 * ConfigItem.DEFAULT is used if that also fails. The fallback result updates authConfig but is not
 * saved.
 */
package com.talnemex.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.libapplication.BaseApplication
import com.talnemex.v3.dto.configs.AuthConfigDto
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.ConfigItem
import com.talnemex.smartphone.BoolIds
import com.talnemex.smartphone.ResourceIds
import rx.Single
import java.io.File

object AuthConfigManager {

    var authConfig: AuthConfigItem = loadCachedConfig()
        private set
    private var cachedConfigObservable: Single<AuthConfigItem>? = null

    /**
     * The cached Single is assigned only here and never cleared, so whatever result the first load
     * produced is replayed for the rest of the process.
     */
    val configObservable: Single<AuthConfigItem>
        get() = cachedConfigObservable ?: loadConfig()
            .cache()
            .also { cachedConfigObservable = it }

    /**
     * Builds an auth config from the general ConfigItem. From the item it takes the phone
     * confirmation type, the OAuth providers, the SMS text and the EULA and privacy paths. The
     * login form and the phone username type come from boolean resources, and the other fields are
     * fixed values.
     */
    private fun fromConfigItem(
        item: ConfigItem
    ): AuthConfigItem {
        item.apply {
            val loginFormType =
                if (BaseApplication.instance.resources.getBoolean(BoolIds.login_screen_implicit)) {
                    AuthConfigItem.LoginFormType.IMPLICIT
                } else {
                    AuthConfigItem.LoginFormType.EXPLICIT
                }

            // Call confirmation wins when both the call and SMS flags are set. With neither flag
            // set, the type is NONE.
            val phoneConfirmationType = when {
                registrationConfirmation.isCall -> AuthConfigItem.PhoneConfirmationType.CALL
                registrationConfirmation.isSms -> AuthConfigItem.PhoneConfirmationType.SMS
                else -> AuthConfigItem.PhoneConfirmationType.NONE
            }

            // No confirmation pattern, email confirmation, regexp or terms link comes from this
            // source, so these are fixed to null, NONE or false.
            val confirmationPattern: String? = null

            val emailConfirmationType = AuthConfigItem.EmailConfirmationType.NONE

            val passwordMinLength = AuthConfigItem.passwordMinLength
            val passwordMaxLength = AuthConfigItem.passwordMaxLength

            val signInUsingGsmText =
                BaseApplication.instance.applicationContext.getString(ResourceIds.sign_in_using_gsm)
            val passwordRestorationEnabled = true

            val termsLinkRequired = false

            val socialOptions = oauthProviders

            val usernamePreference = when {
                BaseApplication.instance.resources.getBoolean(BoolIds.phone_usernames)
                -> AuthConfigItem.AuthType.PHONE
                else -> AuthConfigItem.AuthType.NONE
            }

            // Phone authorization needs the phone_usernames resource.
            val phoneAuthorization =
                if (BaseApplication.instance.resources.getBoolean(BoolIds.phone_usernames)) {
                    AuthConfigItem.AuthType.PHONE
                } else {
                    AuthConfigItem.AuthType.NONE
                }

            // The qualified this reads this object's prefix property from inside the item's apply
            // scope.
            val phoneCallingPrefix = this@AuthConfigManager.phoneCallingPrefix

            val regexpAsString: String? = null
            val regexpErrorAsString: String? = null

            // The arguments are positional, so their order must match the AuthConfigItem
            // constructor. The SMS text is empty when no provider matches the item.
            return AuthConfigItem(
                loginFormType,
                phoneConfirmationType,
                confirmationPattern,
                emailConfirmationType,
                passwordMinLength,
                passwordMaxLength,
                passwordRestorationEnabled,
                signInUsingGsmText,
                termsLinkRequired,
                false,
                socialOptions,
                usernamePreference,
                phoneAuthorization,
                phoneCallingPrefix,
                regexpAsString,
                regexpErrorAsString,
                SmsTextProviders.getInstance().providerFor(this)?.getText(BaseApplication.instance.applicationContext) ?: "",
                eulaPath,
                privacyPath,
                ""
            )
        }
    }

    /**
     * Maps the region code in default_phone_code to its calling code. For example, "RU" gives 7,
     * so the prefix is "+7". An unknown region makes libphonenumber return 0, giving "+0".
     */
    private val phoneCallingPrefix: String
        get() = "+" + PhoneNumberUtil.getInstance()
            .getCountryCodeForRegion(BaseApplication.instance.resources.getString(ResourceIds.default_phone_code))

    private val configFile: File
        get() = SerializableStorage.fileFor("authConfigData")

    private fun loadConfig(): Single<AuthConfigItem> {
        return ConnectionManager.waitUntilOnline().andThen(Api().getAuthConfig()
                .retry(5)
                .map { onAuthConfigLoaded(it) }
                .onErrorResumeNext(ConfigLoader.configAsync
                        .toSingle()
                        .onErrorReturn { mapConfigItem(it) }
                        .map { fromConfigItem(it).also { config -> authConfig = config } }
                )
        )
    }

    private fun onAuthConfigLoaded(dto: AuthConfigDto): AuthConfigItem {
        return AuthConfigItem.fromDto(dto, TvApplication.instance.resources).also {
            authConfig = it
            saveConfig(it)
        }
    }

    private fun mapConfigItem(it: Throwable): ConfigItem {
        Log.e(this, it)
        return ConfigItem.DEFAULT
    }

    private fun loadCachedConfig(): AuthConfigItem = SerializableStorage.read(configFile, AuthConfigItem.DEFAULT)

    /**
     * A failed write is only logged. The in-memory authConfig has already been updated.
     */
    private fun saveConfig(item: AuthConfigItem) {
        val file = configFile
        try {
            SerializableStorage.write(item, file)
        } catch (error: Throwable) {
            Log.e(this, error)
        }
    }
}
