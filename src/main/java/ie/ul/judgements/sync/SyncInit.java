package ie.ul.judgements.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import ie.ul.judgements.R;

/**
 * Sync initialiser
 */
public class SyncInit {

    // The authority for the sync adapter's content provider
    public static final String AUTHORITY = "ie.ul.ultemat.provider.Provider";
    // An account type, in the form of a domain name
    public static final String ACCOUNT_TYPE = "ie.ul.judgements.datasync";
    // The account name
    public static String ACCOUNT;
    // Instance fields
    private static Account account;

    /**
     * gets the new account
     *
     * @param context
     * @return account object
     */
    public static Account getAccount(Context context) {
        // ACCOUNT is re-read from app_name on each call, but the cached account keeps the name it
        // was first built with.
        ACCOUNT = (context.getResources().getString(R.string.app_name));
        if (account == null) {
            account = new Account(ACCOUNT, ACCOUNT_TYPE);
        }
        return account;
    }

    /**
     * Create a new dummy account for the sync adapter
     *
     * @param context The application context
     */
    public static void CreateSyncAccount(Context context) {
        // The cached account is always replaced here, so later getAccount calls return this
        // instance.
        ACCOUNT = (context.getResources().getString(R.string.app_name));
        // Create the account type and default account

        account = new Account(
                ACCOUNT, ACCOUNT_TYPE);
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);

        // If the account already exists on the device, this fails silently
        accountManager.addAccountExplicitly(account, null, null);

        // make account syncable
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        // This is the device-wide auto-sync switch, so it affects every app, not only this
        // account.
        ContentResolver.setMasterSyncAutomatically(true);
        // This lets the system start syncs for this account and authority on its own, without an
        // explicit requestSync.
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
    }

    /**
     * deletes old account --> needed to be able to create NEW when using new file
     *
     * @param context
     */
    public static void deleteAccount(Context context) {
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);
        // With no callback, the removal is not awaited, so the account may still exist when this
        // returns.
        accountManager.removeAccount(getAccount(context), null, null);
    }

    /**
     * Forces an immediate sync with the account specified
     *
     * @param context
     */
    public static void forceSync(Context context) {
        // force a Full sync with default parameters
        CreateSyncAccount(context); // to ensure an account exists first
        Bundle settingsBundle = new Bundle();
        // The MANUAL flag makes SyncAdapter skip its interval check. EXPEDITED asks the system to
        // run the sync at once.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // try to get data from the server
        ContentResolver.requestSync(
                getAccount(context),      // SyncAdapter account object
                AUTHORITY,            // SyncAdapter content provider authority
                settingsBundle);
    }
}
