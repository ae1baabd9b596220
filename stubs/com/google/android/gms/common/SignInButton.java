// Stand-in for Google sign-in's button (play-services-base): a plain button for layouts; it is
// labelled "Sign in" unless the layout gives it a text.
package com.google.android.gms.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText()))
            setText("Sign in");
    }
}
