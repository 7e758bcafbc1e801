// Stand-in for an unidentified SDK class that the search screens call with the search term once a
// search starts; it only records the term.
package e.f;

import android.content.Context;

import timber.log.Timber;

public class a4 {
    public static void b(Context context, String term) {
        Timber.i("search term: %s", term);
    }
}
