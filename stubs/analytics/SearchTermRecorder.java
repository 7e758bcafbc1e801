// Stand-in for an unidentified SDK class that the search screens call with the search term once a
// search starts; it only records the term.
package analytics;

import android.content.Context;

import timber.log.Timber;

public class SearchTermRecorder {
    public static void record(Context context, String term) {
        Timber.i("search term: %s", term);
    }
}
