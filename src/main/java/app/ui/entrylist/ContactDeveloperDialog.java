package app.ui.entrylist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageInfo;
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

import com.africanmusicapp.songs.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Feedback dialog with a message field and a block of device and app details.
 */
public class ContactDeveloperDialog extends d.n.b.b {

	private Spinner subjectSpinner;
	private TextInputLayout inputLayout;
	private EditText messageInput;
	private View dialogView;
	private TextView deviceDetails;

	@Override
	public Dialog A0(Bundle savedInstanceState) {

		// When q() is null, the superclass dialog is returned without the custom view.
		if (q() == null) {
			return super.A0(savedInstanceState);
		}

		// Validation runs on every text change, so the error clears as soon as text is typed.
		messageInput.addTextChangedListener(new MessageTextWatcher(messageInput));

		final d.b.c.i_2.a alertDialogBuilder = new d.b.c.i_2.a(q());
		alertDialogBuilder.h(dialogView);
		alertDialogBuilder.a.d = F(R.string.nav_drawer_feedback);
		alertDialogBuilder.e(R.string.button_send, new SendFeedbackListener(this));
		alertDialogBuilder.c(android.R.string.cancel, null);

		return alertDialogBuilder.a();
	}

	private boolean validateMessage() {
		String message = messageInput.getText().toString().trim();

		// The trim makes a whitespace-only message count as empty.
		if (message.isEmpty()) {
			inputLayout.setError(F(R.string.error_enter_message));

			if (messageInput.requestFocus()) {
				if (q() != null)
					q().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			return false;
		} else {
			inputLayout.setErrorEnabled(false);
		}

		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public void Q(Bundle savedInstanceState) {
		super.Q(savedInstanceState);

		// The view is passed to the dialog builder, so no parent is given and the lint warning is
		// suppressed.
		dialogView = LayoutInflater.from(q()).inflate(R.layout.fragment_dialog_contact_developer, null);
		subjectSpinner = dialogView.findViewById(R.id.subject_spinner);
		inputLayout = dialogView.findViewById(R.id.input_layout_massage);
		messageInput = dialogView.findViewById(R.id.input_message);
		deviceDetails = dialogView.findViewById(R.id.device_details);

		if (q() != null) {
			try {
				// A lookup failure is caught below, so the dialog still opens with empty details.
				PackageInfo pinfo = q().getPackageManager().getPackageInfo(q().getPackageName(), 0);

				String detail = F(R.string.dialog_item_device_model) + ": " + Build.MODEL + " (" + Build.PRODUCT + ")\n" +
						F(R.string.dialog_item_device_manufacturer) + ": " + Build.MANUFACTURER + "\n" +
						F(R.string.dialog_item_device_customization) + ": " + Build.BRAND + "\n" +
						F(R.string.dialog_item_device_os) + ": v" + Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + ")\n" +
						F(R.string.dialog_item_app_version) + ": " + pinfo.versionName;

				deviceDetails.setText(detail);
			} catch (Exception e) {
				k.a.a.a("onCreate() error= %s", e.getMessage());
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
			// Validates only when the watcher is attached to input_message.
			if (view.getId() == R.id.input_message) {
				validateMessage();
			}
		}
	}
}
