/*
 * Shows diary entries from DiaryApplication.db in a RecyclerView, ordered newest-first or
 * oldest-first, with a sort dialog and a text search. onCreate reads the saved sort index and
 * starts a load, and onCreateView builds the list, the dialog and the search view. GetData and
 * SearchByNameOrDescription each replace the shared mDataset on a background thread and then pass
 * it to the adapter on the UI thread. If a load finishes before onCreateView has made the adapter,
 * only mDataset is set, and onCreateView later hands it to the new EntryAdapter. Every query is
 * skipped while DiaryApplication.db is null.
 */
package aleksandar.mydiary.Fragments;

import aleksandar.mydiary.Adapters.EntryAdapter;
import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.DiaryApplication;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private static final int DATASET_COUNT = 5;
    View homeFragment;

    Activity mActivity;

    RelativeLayout searchViewHolder;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private EntryAdapter mAdapter;
    protected List<DiaryEntry> mDataset;

    ImageView searchButton;
    SearchView mSearchView;

    List<String> years;
    List<String> months;

    /**
     * Index of the chosen order. GetData treats 0 as date descending and anything else as
     * ascending, and the sort dialog uses the same value as its checked row, where 0 is
     * dateDescending and 1 is dateAscending.
     */
    int sort = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        if (mActivity != null) {

            // Must use the same "SORT" file and R.string.Sort key that the dialog's OK handler
            // writes, or the chosen order is lost on the next start; the default 0 gives newest
            // first.
            SharedPreferences sharedPref = mActivity.getSharedPreferences("SORT", Context.MODE_PRIVATE);
            sort = sharedPref.getInt(getString(R.string.Sort), 0);
        }

        // Load the diary entries in the saved sort order
        initDataset();

        // years holds "1990" through "2049", because i runs from 0 to 59 and 1990 + 59 = 2049;
        // months below holds "1" through "12" without leading zeros.
        years = new ArrayList<>();

        for (int i = 0; i < 60; i++) {
            years.add(String.valueOf(1990 + i));
        }

        months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(String.valueOf(i));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // false, because the fragment manager attaches the returned view to container itself.
        homeFragment = inflater.inflate(R.layout.fragment_home, container, false);

        mRecyclerView = homeFragment.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new EntryAdapter(getActivity(), mDataset);
        // mDataset is whatever the last finished load stored and may still be null here; a load
        // that finishes later reaches the list through updateList.
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.scrollToPosition(0);


        homeFragment.findViewById(R.id.sortButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder mySortAlertDialog = new AlertDialog.Builder(mActivity);
                mySortAlertDialog.setTitle(R.string.sortText);

                String[] sortOptions = {getString(R.string.dateDescending), getString(R.string.dateAscending)};

                // Passing sort as the checked index preselects the current order; with a null
                // listener the choice is read only when OK is pressed.
                mySortAlertDialog.setSingleChoiceItems(sortOptions, sort, null);
                mySortAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        // The row the user left checked, e.g. 1 after choosing dateAscending.
                        int newSort = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        if (sort != newSort) {
                            sort = newSort;

                        }

                        // Reloads even when the order is unchanged, which also replaces any search
                        // results with the full list.
                        if (DiaryApplication.db != null){
                        new GetData().execute("");}

                        // apply writes in the background; onCreate reads this value the next time
                        // the fragment is created.
                        SharedPreferences sharedPref = mActivity.getSharedPreferences(
                                "SORT", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(getString(R.string.Sort), sort);
                        editor.apply();

                    }
                });
                mySortAlertDialog.create().show();
            }
        });

        homeFragment.findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchViewHolder = homeFragment.findViewById(R.id.searchView);
        searchButton = homeFragment.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchViewHolder.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);

                // Expands the SearchView and focuses its query field right after the holder
                // becomes visible.
                mSearchView.setIconified(false);
            }
        });

        // Created in code and added to searchViewHolder only at the end, after its listeners and
        // close button are set up.
        mSearchView = new SearchView(mActivity);

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {

                Log.v("SEARCH", "CLOSE");
                // false leaves the SearchView's own close handling in place.
                return false;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                Log.v("SEARCH", "SEARCH");

                if (DiaryApplication.db != null) {
                    // The text is wrapped in the SQL wildcard % on both sides, so "rain" is sent
                    // as "%rain%".
                    new SearchByNameOrDescription().execute("%" + s + "%");
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Typing only logs, and the list changes only on submit.
                Log.v("SEARCH", query);
                return false;
            }
        });

        // search_close_btn is the SearchView's own close button. Replacing its listener drops its
        // default behaviour, so this handler clears the query and collapses the view itself.
        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchViewHolder.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);

                mSearchView.setQuery("",false);

                if (DiaryApplication.db != null) {
                    // Restores the full list in the current order, dropping the search results.
                    new GetData().execute("");
                }

                mSearchView.onActionViewCollapsed();
            }
        });

        searchViewHolder.addView(mSearchView);

        return  homeFragment;
    }

    /**
     * Only starts the query; mDataset is filled asynchronously, after this returns.
     */
    public void initDataset() {

        if (DiaryApplication.db != null) {
            new GetData().execute("");
        }
    }

    /**
     * Loads all entries into mDataset in the order given by sort, then hands them to the adapter.
     */
    private class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            if (sort == 0) {
                mDataset = DiaryApplication.db.diaryEntryDao().getByDateDesc();

            } else {
                mDataset = DiaryApplication.db.diaryEntryDao().getByDateAsc();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // onPostExecute already runs on the UI thread, so the Runnable runs at once; the
            // mAdapter check covers a load that ends before onCreateView.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (mAdapter != null) {
                        mAdapter.updateList(mDataset);
                    }
                }
            });
        }
    }

    /**
     * Replaces mDataset with the entries matching the pattern in strings[0]. The next GetData,
     * started from the sort dialog or the close button, brings back the full list.
     */
    private class SearchByNameOrDescription extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            mDataset = DiaryApplication.db.diaryEntryDao().findByTitleDesc(strings[0]);
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mAdapter != null) {
                        mAdapter.updateList(mDataset);
                    }
                }
            });
        }
    }
}
