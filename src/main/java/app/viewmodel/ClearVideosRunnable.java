/*
 * Resets one YouTube type's video list. It deletes the stored videos, then runs a
 * LoadVideosRunnable for the type on the same thread so that the first page is stored again.
 */
package app.viewmodel;

import app.data.model.YoutubeTypeItem;

/** Deletes the type's videos and loads its first page again (the fragment cleared the page token). */
public class ClearVideosRunnable implements Runnable {

    private final YoutubeViewModel viewModel;
    private final int typeId;

    public ClearVideosRunnable(YoutubeViewModel viewModel, int typeId) {
        this.viewModel = viewModel;
        this.typeId = typeId;
    }

    @Override
    public void run() {
        viewModel.database.videoDao().deleteVideos(typeId);
        YoutubeTypeItem item = viewModel.database.youtubeTypeItemDao().get(typeId);
        // A type that is no longer stored is only cleared, not reloaded.
        if (item != null) {
            // isChannel is stored as an int, and 1 selects the channel search endpoint.
            new LoadVideosRunnable(viewModel, item.isChannel == 1, typeId, item.uniqueId).run();
        }
    }
}
