package com.talnemex.host

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import com.google.android.gms.internal.play_billing.zzd
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Google Play's billing service on the device (billing library 4.0's service interface): it
 * supports subscriptions and describes any product asked for, but the user cancels every purchase
 * started, so nothing is ever paid. [bought] lists the products whose purchase was started.
 */
class PlayBilling : Binder(), zzd {
    val bought: MutableList<String> = CopyOnWriteArrayList()

    init {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService")
    }

    /** Makes this the billing service that the app on [app]'s device binds to. */
    fun install(app: Application): PlayBilling {
        val service = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
        shadowOf(app).setComponentNameAndServiceForBindService(service, this)
        return this
    }

    override fun asBinder() = this

    private fun answer(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    private fun details(type: String?, skus: Bundle?) = answer(0).apply {
        putStringArrayList("DETAILS_LIST", ArrayList(skus?.getStringArrayList("ITEM_ID_LIST").orEmpty().map {
            """{"productId":"$it","type":"$type","title":"$it","price":"£1.00","price_amount_micros":1000000,"price_currency_code":"GBP"}"""
        }))
    }

    /** The user cancels (1, USER_CANCELED). */
    private fun buy(sku: String?) = answer(1).also { bought += sku.orEmpty() }

    override fun zza(api: Int, pkg: String?, type: String?) = 0
    override fun zzb(api: Int, pkg: String?, type: String?) = 0
    override fun zzc(api: Int, pkg: String?, type: String?, extra: Bundle?) = 0
    override fun zzd(api: Int, pkg: String?, type: String?, skus: Bundle?) = details(type, skus)
    override fun zze(api: Int, pkg: String?, type: String?, extra: Bundle?) = answer(0)
    override fun zzf(api: Int, pkg: String?, sku: String?, type: String?, payload: String?) = buy(sku)
    override fun zzg(api: Int, pkg: String?, sku: String?, type: String?, payload: String?, extra: Bundle?) = buy(sku)
    override fun zzh(api: Int, pkg: String?, type: String?, token: String?, extra: Bundle?) = answer(0)
    override fun zzi(api: Int, pkg: String?, type: String?, token: String?) = answer(0)
    override fun zzj(api: Int, pkg: String?, type: String?, token: String?, extra: Bundle?) = answer(0)
    override fun zzk(api: Int, pkg: String?, type: String?, skus: Bundle?) = details(type, skus)
    override fun zzl(api: Int, pkg: String?, type: String?, skus: Bundle?, extra: Bundle?) = details(type, skus)
    override fun zzm(api: Int, pkg: String?, type: String?, token: String?, extra: Bundle?) = answer(0)
}
