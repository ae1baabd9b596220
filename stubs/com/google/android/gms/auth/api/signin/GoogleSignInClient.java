// Stand-in for Google sign-in's client (play-services-auth): signing in is picking a device
// account in the platform's account chooser; signing out forgets it.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null,
                new String[]{GoogleSignIn.ACCOUNT_TYPE}, null, null, null, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return Tasks.forResult(null);
    }
}
