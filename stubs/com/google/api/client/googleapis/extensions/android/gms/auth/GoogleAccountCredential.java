// Stand-in for the Google API client's account credential (google-api-client-android): it
// selects a device account of type "com.google" by name; it asks for no token, so it adds
// nothing to requests.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    /** No token is fetched, so there is nothing to retry. */
    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    /** Selects the device account of that name, or none when the device has no such account. */
    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        selectedAccount = null;
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName))
                selectedAccount = account;
        }
        return this;
    }

    public String getSelectedAccountName() {
        return selectedAccount == null ? null : selectedAccount.name;
    }

    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(selectedAccount, null,
                new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
    }
}
