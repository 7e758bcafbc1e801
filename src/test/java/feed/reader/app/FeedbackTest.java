/*
 * Checks the feedback dialog opened from the drawer. A blank message shows an error on the input
 * and starts nothing. A message with a chosen subject starts a SENDTO mailto intent whose text is
 * the message, a blank line and the device details shown in the dialog.
 */
package feed.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.africanmusicapp.songs.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Feedback from the drawer: a blank message is refused, a message goes out as a mailto with the device details. */
public class FeedbackTest extends AppTestBase {

    private AlertDialog openFeedback() {
        nav(R.id.nav_feedback);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void send(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the click's work, such as starting the mail activity, has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blankMessageIsRefusedThenMessageIsMailed() {
        launch();
        AlertDialog dialog = openFeedback();
        send(dialog);
        // No activity may start for a blank message, and the error text is set on the input layout
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_enter_message),
                ((TextInputLayout) dialog.findViewById(R.id.input_layout_massage)).getError().toString());

        // an AlertDialog button closes the dialog even when the message is refused: the user opens it again
        dialog = openFeedback();
        Spinner subject = dialog.findViewById(R.id.subject_spinner);
        // Spinner position 1 is the subject that the intent must carry as "Bug report".
        subject.setSelection(1);
        ((EditText) dialog.findViewById(R.id.input_message)).setText("Love the radio");
        send(dialog);
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The details are read back from the dialog's own view, so the expected text matches
        // whatever device data was filled in.
        String details = ((TextView) dialog.findViewById(R.id.device_details)).getText().toString();
        assertTrue(details.contains(app.getString(R.string.dialog_item_app_version)));
        // The body is the message, then two newlines, then the device details.
        assertEquals("Love the radio\n\n" + details, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
