/*
 * Background work that rebuilds the YouTube types table. doWork reads the default feed
 * configuration from remote config or the bundled asset, picks the block for the current feed
 * language, parses its types and swaps them in one transaction. Only when the set of types differs
 * from the stored one does it tell AppSettings to refresh the tabs, which avoids reloading
 * unchanged types.
 */
package feed.reader.app.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.data.AppDatabase;
import app.data.AppSettings;
import app.data.model.YoutubeTypeItem;
import app.utils.ThemeUtils;
import feed.reader.app.MyApplication;
import timber.log.Timber;

/** Replaces the stored YouTube types with those of the current feed language, then signals the tabs. */
public class YoutubeTypeSyncWorker extends Worker {

    public YoutubeTypeSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppDatabase database = ((MyApplication) context).getDatabase();
        try {
            String feedJson = FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
            if (TextUtils.isEmpty(feedJson)) {
                // An unset remote value reads as empty, so the bundled asset is used.
                feedJson = ThemeUtils.readAssetFile(context, "default_feeds.json");
            }
            JSONArray languages = new JSONObject(feedJson).getJSONArray("defaults");
            // The first language is the fallback; an empty defaults array throws and fails the
            // work.
            JSONObject language = languages.getJSONObject(0);
            for (int i = 0; i < languages.length(); i++) {
                // Later matches overwrite earlier ones, so with duplicate ids the last one wins.
                if (languages.getJSONObject(i).getString("id").equals(AppSettings.getFeedLanguageId(context))) {
                    language = languages.getJSONObject(i);
                }
            }
            List<YoutubeTypeItem> items = AppSettings.parseYoutubeTypeItems(language);
            // The snapshot is taken before the swap, to compare with the new items afterwards.
            String stored = keys(database.youtubeTypeItemDao().getAll());
            // Delete and insert run in one transaction, so readers never see the table empty
            // between them.
            database.runInTransaction(() -> {
                database.youtubeTypeItemDao().deleteAll();
                database.youtubeTypeItemDao().insertYoutubeTypeItems(items);
            });
            // rebuilt tabs fetch each type's next page: reload them only for changed types
            if (!keys(items).equals(stored)) {
                AppSettings.refreshYoutubeTypes(context);
            }
            return Result.success();
        } catch (Exception e) {
            Timber.w(e, "youtube types not updated");
            // A failure before the transaction leaves the stored types untouched.
            return Result.failure();
        }
    }

    private static String keys(List<YoutubeTypeItem> items) {
        // Writes one line per item, made of typeId, uniqueId, isChannel and title joined without
        // separators. Order matters, so the same types in a new order count as changed.
        StringBuilder keys = new StringBuilder();
        for (YoutubeTypeItem item : items) {
            keys.append(item.typeId).append(item.uniqueId).append(item.isChannel).append(item.title).append('\n');
        }
        return keys.toString();
    }
}
