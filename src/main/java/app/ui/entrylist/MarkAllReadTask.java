/*
 * Shows a confirmation dialog titled with the given title over the fragment's activity. On OK, it
 * starts a new thread that calls repository.markAllRead with the stored query.
 */
package app.ui.entrylist;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.africanmusicapp.songs.R;

import app.data.EntryRepository;

/**
 * Asks for confirmation first. Only OK runs MarkAllReadListener with the given repository and
 * query. Cancel does nothing.
 */
public final class MarkAllReadTask implements Runnable {

	private final EntryListFragment fragment;
	private final String title;
	private final EntryRepository repository;
	private final SimpleSQLiteQuery query;

	public MarkAllReadTask(EntryListFragment fragment, String title, EntryRepository repository, SimpleSQLiteQuery query) {
		this.fragment = fragment;
		this.title = title;
		this.repository = repository;
		this.query = query;
	}

	@Override
	public final void run() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
		alertDialogBuilder.setTitle(title);
		// The question string is formatted with the localized label of the mark-all-as-read
		// action.
		alertDialogBuilder.setMessage(fragment.getResources()
				.getString(R.string.message_mark_all_as_read_question, fragment.getString(R.string.action_mark_all_as_read)));
		// The listener gets only the repository and query, not the fragment.
		alertDialogBuilder.setPositiveButton(R.string.ok, new MarkAllReadListener(repository, query));
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);

		alertDialogBuilder.show();
	}

	/** OK: runs the update off the main thread (the repository wraps it in a transaction). */
	static final class MarkAllReadListener implements DialogInterface.OnClickListener {
		private final EntryRepository repository;
		private final SimpleSQLiteQuery query;

		MarkAllReadListener(EntryRepository repository, SimpleSQLiteQuery query) {
			this.repository = repository;
			this.query = query;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A new thread per confirmation keeps the update off the main thread. Nothing reports
			// completion back to the dialog.
			new Thread(() -> repository.markAllRead(query)).start();
		}
	}
}
