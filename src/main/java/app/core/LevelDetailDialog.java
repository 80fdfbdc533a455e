/*
 * Shows a dialog listing the user's recent scores, with a summary row for each finished year in
 * between. On every resume it reads the recent scores from the database and walks them in the
 * order returned. Before each score, fillLevels inserts year rows, and a last call closes the list
 * with year rows up to the current year. The inflater and view saved in onCreateView are reused
 * there to build the adapter, so onCreateView must run first.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation", "WeakerAccess"})
public class LevelDetailDialog extends DialogFragment {
    public static LevelDetailDialog newInstance() {
        return new LevelDetailDialog();
    }

    LayoutInflater inflater;
    View rootView;

    // Returns the year the next call starts from. With nextYear 0 (first call), the start is the
    // earlier of the stored app start and the level's timestamp, or the level's own timestamp when
    // no start is stored (-1). Each year from the start up to, but not including, the level's year
    // gets a summary row scored for that year. For example, start Y and a level in Y+2 add rows
    // for Y and Y+1 and return Y+2, and a following level in Y+2 adds none.
    private int fillLevels(int nextYear, Achievement level, List<TranslationRecord> items) {
        if (nextYear == 0) {
            long start = PreferenceStore.INSTANCE.getLongWithDefault("app_start_TimeStamp", -1L);
            if (start > level.getTimestamp() || start == -1) {
                start = level.getTimestamp();
            }
            nextYear = Integer.parseInt(DateUtils.formatYear(start));
        }
        int currentYear = Integer.parseInt(DateUtils.formatYear(level.getTimestamp()));
        for (int i = nextYear; i < currentYear; i++) {
            long time = DateUtils.dateToMillis(i+1, 0, 1, 0, 0, 0);
            int score = ScoreManager.INSTANCE.getScoreForPeriod(i);
            items.add(new TranslationRecord(ChallengeLevel.fromScore(score), score, time));
        }
        // Taking the larger year keeps the start from moving back when a level is older than the
        // one before it.
        return currentYear > nextYear? currentYear : nextYear;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_level_detail, container, false);

        this.inflater = inflater;
        this.rootView = root;

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final List<Achievement> levels = AvaCarDatabase.getInstance().getSessionDao().getRecentScores();
        final List<TranslationRecord> items = new ArrayList<>();
        int nextYear = 0;
        for (final Achievement level : levels) {
            nextYear = fillLevels(nextYear, level, items);
            // A positive challenge id makes a challenge row; otherwise the row is built from the
            // trip id and extras.
            if (level.getChallengeId() > 0) {
                items.add(new TranslationRecord(ChallengeRepository.instance.getChallengeById(level.getChallengeId()), level.getPoints(), level.getTimestamp()));
            } else {
                items.add(new TranslationRecord(level.getTripId(), level.getExtras(), level.getPoints(), level.getTimestamp()));
            }
        }
        // A blank Achievement stamped with the current time makes the final fillLevels call add
        // rows for every year after the last score up to, but not including, the current one.
        final Achievement current = new Achievement();
        current.setTimestamp(System.currentTimeMillis());
        fillLevels(nextYear, current, items);

        final ListView levelDetailListView = (ListView) rootView.findViewById(R.id.levelDetailListView);
        final ScoreHistoryAdapter adapter = new ScoreHistoryAdapter(items, inflater, getActivity().getBaseContext(), levelDetailListView);
        levelDetailListView.setAdapter(adapter);

        ListView.OnScrollListener activityLoadOnScrollListener = new ListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the list is scrolled away from the top, the limit becomes one less than the
                // visible count, and the listener removes itself so this runs once.
                if(firstVisibleItem != 0){
                    adapter.setVisibleLimit((visibleItemCount - 1));
                    levelDetailListView.setOnScrollListener(null);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }
        };

        levelDetailListView.setOnScrollListener(activityLoadOnScrollListener);
        adapter.notifyDataSetChanged();
    }

}
