// Stand-in for the Gmail API client. users().messages().send(userId, message).execute() delivers the
// message's decoded MIME bytes as one .eml file into a mailbox folder on this machine: the folder the
// system property "mydiary.mail.dir" names, else "mailbox" under the java temp dir.
package com.google.api.services.gmail;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Gmail {

    private Gmail() {
    }

    public Users users() {
        return new Users();
    }

    public static class Users {

        public Messages messages() {
            return new Messages();
        }

        public static class Messages {

            /**
             * The userId is ignored here, while the Gmail API puts it in the request path.
             */
            public Send send(String userId, Message content) {
                return new Send(content);
            }

            public static class Send {

                private final Message content;

                Send(Message content) {
                    this.content = content;
                }

                public Message execute() throws IOException {
                    String dir = System.getProperty("mydiary.mail.dir");
                    File mailbox = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "mailbox");
                    if (!mailbox.isDirectory() && !mailbox.mkdirs())
                        throw new IOException("Cannot make " + mailbox);
                    File file = File.createTempFile(System.currentTimeMillis() + "-", ".eml", mailbox);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(Base64.decodeBase64(content.getRaw()));
                    } finally {
                        out.close();
                    }
                    // This returns the message it was given, while the Gmail API returns the
                    // server's Message, which carries the new message id.
                    return content;
                }
            }
        }
    }

    public static class Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Gmail build() {
            return new Gmail();
        }
    }
}
