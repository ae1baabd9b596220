// Stand-in for Google sign-in's account (play-services-auth): the device account that was
// chosen in the platform's account chooser.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
