/*
 * Builds a feedback dialog where the user picks a subject, types a message and sends both, with a
 * device and app summary, through an email app. onCreate inflates the layout and fills the
 * device-details text, and onCreateDialog wraps that same view in an AlertDialog, so onCreate must
 * run first. The message is checked after every edit by the text watcher and again when Send is
 * pressed. Only a non-blank message leads to an ACTION_SENDTO intent.
 */
package app.ui.entrylist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.africanmusicapp.songs.R;
import com.google.android.material.textfield.TextInputLayout;

import timber.log.Timber;

public class ContactDeveloperDialog extends DialogFragment {

	private Spinner subjectSpinner;
	private TextInputLayout inputLayout;
	private EditText messageInput;
	private View dialogView;
	private TextView deviceDetails;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// When getActivity() is null, the superclass dialog is returned without the custom view.
		if (getActivity() == null) {
			return super.onCreateDialog(savedInstanceState);
		}

		// Validation runs again after each edit, so the blank-message error clears as soon as the
		// user types.
		messageInput.addTextChangedListener(new MessageTextWatcher(messageInput));

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setTitle(getString(R.string.nav_drawer_feedback));
		// The listener holds this fragment and reads its fields only when Send is clicked.
		alertDialogBuilder.setPositiveButton(R.string.button_send, new SendFeedbackListener(this));
		alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);

		return alertDialogBuilder.create();
	}

	/**
	 * Returns true when the trimmed message is non-empty; for example "   " trims to "" and fails.
	 * On failure it sets the error on the layout and focuses the field. On success it turns the
	 * error display off.
	 */
	private boolean validateMessage() {
		String message = messageInput.getText().toString().trim();

		if (message.isEmpty()) {
			inputLayout.setError(getString(R.string.error_enter_message));

			// The keyboard is forced visible only when the focus request succeeds and the activity
			// is still attached.
			if (messageInput.requestFocus()) {
				if (getActivity() != null)
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
			return false;
		} else {
			inputLayout.setErrorEnabled(false);
		}

		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflating with a null parent fits a view that is later handed to the AlertDialog
		// builder, and doing it here gives onCreateDialog ready fields.
		dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_contact_developer, null);
		subjectSpinner = dialogView.findViewById(R.id.subject_spinner);
		inputLayout = dialogView.findViewById(R.id.input_layout_massage);
		messageInput = dialogView.findViewById(R.id.input_message);
		deviceDetails = dialogView.findViewById(R.id.device_details);

		if (getActivity() != null) {
			try {
				// Package info for this app's own package is read only for its versionName.
				PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

				// Yields five lines: model with product, manufacturer, brand, OS release with
				// incremental build, and app version, each labelled from a string resource.
				String detail = getString(R.string.dialog_item_device_model) + ": " + Build.MODEL + " (" + Build.PRODUCT + ")\n" +
						getString(R.string.dialog_item_device_manufacturer) + ": " + Build.MANUFACTURER + "\n" +
						getString(R.string.dialog_item_device_customization) + ": " + Build.BRAND + "\n" +
						getString(R.string.dialog_item_device_os) + ": v" + Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + ")\n" +
						getString(R.string.dialog_item_app_version) + ": " + pinfo.versionName;

				deviceDetails.setText(detail);
			} catch (Exception e) {
				Timber.d("onCreate() error= %s", e.getMessage());
			}
		}
	}

	/**
	 * Validates the message input whenever its text changes
	 */
	private class MessageTextWatcher implements TextWatcher {

		private final View view;

		public MessageTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (view.getId() == R.id.input_message) {
				validateMessage();
			}
		}
	}

	/**
	 * Sends the feedback by email once the message is valid
	 */
	private static class SendFeedbackListener implements DialogInterface.OnClickListener {

		private final ContactDeveloperDialog dialog;

		SendFeedbackListener(ContactDeveloperDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// A blank message leaves the sending step out entirely.
			if (!dialog.validateMessage()) {
				return;
			}
			String message = dialog.messageInput.getText().toString().trim();
			// The mailto address comes from a string resource, and ACTION_SENDTO limits the choice
			// to apps handling that scheme.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + dialog.getString(R.string.feedback_email)));
			intent.putExtra(Intent.EXTRA_SUBJECT, dialog.subjectSpinner.getSelectedItem().toString());
			// The body is the message, a blank line, then the device details.
			intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + dialog.deviceDetails.getText());
			try {
				dialog.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Timber.d("no email app: %s", e.getMessage());
			}
		}
	}
}
