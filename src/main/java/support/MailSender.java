/*
 * Builds an ACTION_SEND mail intent and wraps it in a system chooser.
 */
package support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an e-mail to the user's mail app through the system chooser; the user sends it from there.
 */
public final class MailSender {
    private MailSender() {
    }

    public static void send(Context context, String subject, String text, Uri attachment, String... to) {
        Intent mail = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser mostly to mail apps.
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_EMAIL, to);
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(Intent.EXTRA_TEXT, text);
        if (attachment != null) {
            mail.putExtra(Intent.EXTRA_STREAM, attachment);
            // The read grant lets the chosen app open the content URI of the attachment.
            mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(mail, subject);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
