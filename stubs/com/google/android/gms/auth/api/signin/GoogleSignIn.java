// Stand-in for Google sign-in (play-services-auth): the account chosen in the platform's account
// chooser is the signed-in account; it is remembered in this stand-in's preferences until
// GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFS = "GoogleSignInStandIn";
    private static final String KEY_ACCOUNT = "account";

    // Kept from getClient/getLastSignedInAccount: getSignedInAccountFromIntent gets no context.
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String email = prefs(appContext).getString(KEY_ACCOUNT, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /** The chooser's result carries the account name; without one the sign-in was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        if (appContext != null)
            prefs(appContext).edit().putString(KEY_ACCOUNT, email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    static void forget(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
