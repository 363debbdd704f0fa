package com.prinotec.keepalive.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.os.Bundle
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.mmkv.HBMMKVProvider

/**
 * Keeps the app alive through the system's account sync: the app's own account (type
 * "<package>.account", AuthenticatorService) is synced every hour, and each sync starts the
 * app's process to run SyncService.
 */
object HBAccountsKeepAliveUtils {
    private const val SYNC_PERIOD_SECONDS = 60 * 60L

    fun start() {
        val context = HBApplication.context
        val type = "${context.packageName}.account"
        val accountManager = AccountManager.get(context)
        val account = accountManager.getAccountsByType(type).firstOrNull()
            ?: Account(context.applicationInfo.loadLabel(context.packageManager).toString(), type).also {
                accountManager.addAccountExplicitly(it, null, null)
            }
        // The sync adapter syncs the framework's own provider, which holds no rows.
        val authority = HBMMKVProvider.getContentUri(context).authority
        ContentResolver.setIsSyncable(account, authority, 1)
        ContentResolver.setSyncAutomatically(account, authority, true)
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, SYNC_PERIOD_SECONDS)
    }
}
