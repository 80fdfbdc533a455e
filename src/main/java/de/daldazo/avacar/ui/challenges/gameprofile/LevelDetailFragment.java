/*
 * Builds a history of stored scores, mixed with one level entry per calendar year, and shows it in
 * a dialog list. onCreateView keeps the inflater and root view that onResume uses, so it has to
 * run first. On each resume every Achievement record is read and turned into a TranslationRecord
 * tied either to a challenge or to a trip. addDayEntries runs before each record, so the entries
 * for earlier years land ahead of that record. The finished list goes to a new
 * ScoreHistoryAdapter.
 */
package de.daldazo.avacar.ui.challenges.gameprofile;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ChallengeLevel;
import app.core.ChallengeRepository;
import app.core.DateUtils;
import app.core.ScoreHistoryAdapter;
import app.core.ScoreManager;
import app.core.TranslationRecord;
import app.core.Achievement;

public class LevelDetailFragment extends DialogFragment {
    View rootView;
    LayoutInflater inflater;

    public static LevelDetailFragment newInstance() {
        return new LevelDetailFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_detail, container, false);
        this.inflater = inflater;
        this.rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        List<Achievement> records = AvaCarDatabase.requireInstance().getSessionDao().getAllScores();

        // 0 means no year has been handled yet, which makes addDayEntries choose its own start
        // year.
        int lastYear = 0;
        List<TranslationRecord> recordTranslations = new ArrayList<>();
        for (Achievement record : records) {
            lastYear = addDayEntries(lastYear, record, recordTranslations);
            int stepCount = record.getPoints();
            // A positive challenge id marks a challenge score; any other record is kept with its
            // trip id and extras.
            TranslationRecord translationRecord =
                    record.getChallengeId() > 0 ? new TranslationRecord(ChallengeRepository.INSTANCE.findChallenge(record.getChallengeId()), stepCount, record.getTimestamp()) :
                            new TranslationRecord(record.getTripId(), record.getExtras(), stepCount, record.getTimestamp());
            recordTranslations.add(translationRecord);
        }

        // A record stamped with the current time, never added itself, makes addDayEntries append
        // entries for the years after the last stored record up to now. With no stored records it
        // covers the years from the app start year onward.
        Achievement record = new Achievement();
        record.setTimestamp(System.currentTimeMillis());
        addDayEntries(lastYear, record, recordTranslations);

        final ListView levelDetailListView = rootView.findViewById(R.id.levelDetailListView);
        final ScoreHistoryAdapter adapter = new ScoreHistoryAdapter(recordTranslations, inflater, getActivity().getBaseContext(), levelDetailListView);
        levelDetailListView.setAdapter(adapter);
        levelDetailListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This branch runs only once the list has scrolled past its first row. The adapter
                // then gets the visible row count minus one, and the listener removes itself, so
                // this happens at most once per resume.
                if (firstVisibleItem != 0) {
                    adapter.setVisibleLimit(visibleItemCount - 1);
                    levelDetailListView.setOnScrollListener(null);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /*
     * Adds a level entry for every year between the last handled year and the year of the record
     * (starting at the app start year if no year was handled yet) and returns the year reached.
     */
    private int addDayEntries (int lastDay, Achievement record, List<TranslationRecord> maximumLevelsStacks) {

        if (lastDay == 0) {
            long appStartTimeStamp = PreferenceStore.INSTANCE.getLong("app_start_TimeStamp", -1);
            // If no app start time is stored (-1) or it lies after the record, counting starts at
            // the record's own year, and this call adds no entries. Otherwise counting starts at
            // the app start year.
            lastDay = appStartTimeStamp > record.getTimestamp() || appStartTimeStamp == -1 ? Integer.parseInt(DateUtils.formatYear(record.getTimestamp())) : Integer.parseInt(DateUtils.formatYear(appStartTimeStamp));
        }

        int currentDay = Integer.parseInt(DateUtils.formatYear(record.getTimestamp()));

        // Example: starting at year Y with the record in Y+2 adds entries for Y and Y+1. Each
        // entry carries the score ScoreManager reports for that year and the level derived from
        // it, and the call returns Y+2.
        while (lastDay < currentDay) {
            long timeStamp = DateUtils.dateToMillis(lastDay + 1, 0, 1, 0, 0, 0);

            int periodScore = ScoreManager.INSTANCE.getScoreForPeriod(lastDay);
            ChallengeLevel dayLevel = ChallengeLevel.fromScore(periodScore);

            TranslationRecord newTranslationRecord = new TranslationRecord(dayLevel, periodScore, timeStamp);
            maximumLevelsStacks.add(newTranslationRecord);

            lastDay++;

        }

        return currentDay > lastDay ? currentDay : lastDay;

    }
}
