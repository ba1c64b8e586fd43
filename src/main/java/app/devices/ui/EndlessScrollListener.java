package app.devices.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.seldetra.smarthome.smarthome.fragments.deviceHistoryFragment;

/**
 * Requests more history once the user scrolls within visibleThreshold items of the end. onScrolled
 * casts this to deviceHistoryFragment.HistoryScrollListener, so every subclass must be one.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 2; // The minimum amount of items to have below your current scroll position before loading more.
    public int currentPage = 0;
    public int previousTotalCount = 0; // The total number of items in the dataset after the last load
    public boolean loading = true; // True if we are still waiting for the last set of data to load.


    public RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int total = layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;

        // Staggered grids report one last position per span, and the largest one is taken.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // The staggeredGridLayoutManager returns an array of the last visible rows.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // Get maximum element within the list
            int length = lastVisibleItemPositions.length;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                } else if (lastVisibleItemPositions[i] > lastVisibleItemPosition) {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                }
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so both branches use the same lookup.
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count dropped below the previous one, assume the list is invalidated
        // and should be reset back to initial state
        if (total < previousTotalCount) {
            this.currentPage = 0;
            this.previousTotalCount = total;
            // An emptied list waits for data again, so the next non-empty count counts as a
            // finished load.
            if (total == 0) this.loading = true;
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the total item count.
        if (loading && (total > previousTotalCount)) {
            loading = false;
            previousTotalCount = total;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, the history fragment loads the next records.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > total)
        {
            // With total 40, position 38 gives 38+2=40, which is not above 40. Position 39 gives
            // 41 and triggers a load.
            currentPage++;

            deviceHistoryFragment.HistoryScrollListener endLL = (deviceHistoryFragment.HistoryScrollListener) this;
            endLL.fragment.swipeRefresh.setRefreshing(true);
            deviceHistoryFragment.loadLogRecords(endLL.fragment, total, 20, 3);

            // loading stays true until onScrolled sees the count grow, so only one load is in
            // flight at a time.
            loading = true;
        }
    }
}
