// Stand-in for the Gmail API's scope names (here only the one to send mail).
package com.google.api.services.gmail;

public class GmailScopes {

    public static final String GMAIL_SEND = "https://www.googleapis.com/auth/gmail.send";
}
