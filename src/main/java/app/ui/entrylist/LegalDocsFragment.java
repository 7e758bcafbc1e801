/*
 * Builds an alert dialog showing the terms text and the privacy text, joined by a blank line. The
 * ask_to_accept argument chooses the buttons: accept and decline, or only close.
 */
package app.ui.entrylist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.data.AppSettings;

import com.africanmusicapp.songs.R;

/** The YouTube terms and privacy texts; asks to accept them when built with askToAccept. */
public class LegalDocsFragment extends DialogFragment {

    public static LegalDocsFragment newInstance(boolean askToAccept) {
        LegalDocsFragment fragment = new LegalDocsFragment();
        Bundle args = new Bundle();
        // Kept in the arguments, so the choice survives the fragment being recreated;
        // requireArguments throws for an instance not made here.
        args.putBoolean("ask_to_accept", askToAccept);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured for the accept button, whose handler runs after this method returns.
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.legal_docs_title);
        builder.setMessage(getString(R.string.legal_terms_text) + "\n\n" + getString(R.string.legal_privacy_text));
        if (requireArguments().getBoolean("ask_to_accept")) {
            builder.setPositiveButton(R.string.legal_accept,
                    (dialog, which) -> AppSettings.setPolicyAccepted(context, true));
            builder.setNegativeButton(R.string.legal_decline, null);
        } else {
            builder.setPositiveButton(R.string.legal_close, null);
        }
        return builder.create();
    }
}
