package app.ui.entrylist;

import com.africanmusicapp.songs.R;

import app.feed.reader.data.EntryRepository;

/**
 * Asks for confirmation first. Only OK runs MarkAllReadListener with the given repository and data
 * source. Cancel does nothing.
 */
public final class MarkAllReadTask implements Runnable {

	private final EntryListFragment fragment;
	private final String title;
	private final EntryRepository feed;
	private final d.z.a.a dataSource;

	public MarkAllReadTask(EntryListFragment fragment, String title, EntryRepository feed, d.z.a.a dataSource) {
		this.fragment = fragment;
		this.title = title;
		this.feed = feed;
		this.dataSource = dataSource;
	}

	@Override
	public final void run() {
		d.b.c.i_2.a alertDialogBuilder = new d.b.c.i_2.a(fragment.q());
		alertDialogBuilder.a.d = title;
		alertDialogBuilder.a.f = fragment.A()
				.getString(R.string.message_mark_all_as_read_question, fragment.F(R.string.action_mark_all_as_read));
		alertDialogBuilder.e(R.string.ok, new MarkAllReadListener(feed, dataSource));
		alertDialogBuilder.c(R.string.cancel, null);

		alertDialogBuilder.i();
	}
}
