/*
 * Shows the score table of the game, one row per hand. Each row has both sides' hand scores, their
 * running totals and the hand's rule name. onCreateView loads the records from the "game_history"
 * preference, sorts them by hand number, binds them through TotalScoresAdapter and then scrolls to
 * the last row. In each row, the total of the side with the higher hand score is highlighted in
 * the accent colour. A missing or malformed history gives a shorter or empty table, never an
 * error.
 */
package com.garlabex.hokm.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlabex.hokm.R;
import com.garlabex.hokm.classes.HandRecord;
import com.garlabex.hokm.settings.Preferences;
import com.garlabex.hokm.util.AppFonts;
import com.garlabex.hokm.util.Labels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalScoresDialog extends DialogFragment {

    ListView historyList;
    TextView usScoreTitle, themScoreTitle, scoresTitle, ruleTitle,
            handTitle, totalUsTitle, totalThemTitle, totalTitle;
    Runnable onDismiss;

    /**
     * Scales the colour's existing alpha by the factor and keeps red, green and blue unchanged.
     * For example, an opaque colour (alpha 255) with a factor of 0.8 gets alpha round(204.0) =
     * 204.
     */
    public static int withAlpha(int originalColor, float alpha) {
        int alphaChannel = Math.round(Color.alpha(originalColor) * alpha);
        int redChannel = Color.red(originalColor);
        int greenChannel = Color.green(originalColor);
        int blueChannel = Color.blue(originalColor);
        return Color.argb(alphaChannel, redChannel, greenChannel, blueChannel);
    }


    /**
     * The bundle is left empty. Only the onDismiss runnable is kept, in a plain field.
     */
    public static TotalScoresDialog newInstance(Runnable onDismiss) {
        TotalScoresDialog dialog = new TotalScoresDialog();
        Bundle bundle = new Bundle();


        dialog.setArguments(bundle);
        dialog.onDismiss = onDismiss;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.dialog_show_total_scores, container, false);

        historyList = layout.findViewById(R.id.game_history);
        // Table header
        handTitle = layout.findViewById(R.id.hand_title);
        themScoreTitle = layout.findViewById(R.id.score_them_title);
        usScoreTitle = layout.findViewById(R.id.score_us_title);
        scoresTitle = layout.findViewById(R.id.scores_title);
        totalTitle = layout.findViewById(R.id.total_title);
        totalUsTitle = layout.findViewById(R.id.total_us_title);
        totalThemTitle = layout.findViewById(R.id.total_them_title);
        ruleTitle = layout.findViewById(R.id.rule_title);

        handTitle.setTypeface(AppFonts.of(getContext()).heading());
        themScoreTitle.setTypeface(AppFonts.of(getContext()).heading());
        usScoreTitle.setTypeface(AppFonts.of(getContext()).heading());
        scoresTitle.setTypeface(AppFonts.of(getContext()).heading());
        totalTitle.setTypeface(AppFonts.of(getContext()).heading());
        totalUsTitle.setTypeface(AppFonts.of(getContext()).heading());
        totalThemTitle.setTypeface(AppFonts.of(getContext()).heading());
        ruleTitle.setTypeface(AppFonts.of(getContext()).heading());

        List<HandRecord> records = loadRecords();
        // Sorts by hand number in ascending order. Collections.sort is stable, so records with
        // equal numbers keep their load order.
        Collections.sort(records, new Comparator<HandRecord>() {

            public int compareByHand(HandRecord record1, HandRecord record2) {
                if (record1.number > record2.number) {
                    return 1;
                }
                if (record1.number < record2.number) {
                    return -1;
                }
                return 0;
            }

            @Override
            public int compare(HandRecord record1, HandRecord record2) {
                return compareByHand(record1, record2);
            }
        });

        final TotalScoresAdapter adapter = new TotalScoresAdapter(getActivity(), records);

        historyList.setAdapter(adapter);
        // Posted so it runs after the list has its adapter and layout. Selecting size - 1 scrolls
        // the newest hand into view.
        historyList.post(new Runnable() {
            @Override
            public void run() {
                historyList.setSelection(adapter.records.size() - 1);
            }
        });

        return layout;
    }


    @Override
    public void onResume() {
        // Widens the window to full width with content height. Exceptions are swallowed so
        // super.onResume still runs.
        try {
            WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getDialog().getWindow().setAttributes(params);
        } catch (Exception e) {

        }
        super.onResume();
    }

    /**
     * The "[]" default turns a missing preference into an empty list. Each object needs the keys
     * num, score0, score1, total0, total1 and rule. The first missing key or bad value stops the
     * loop, keeping the records read before it.
     */
    private List<HandRecord> loadRecords() {

        List<HandRecord> records = new ArrayList<>();
        try {
            Preferences myPrefs = Preferences.getInstance(getContext());
            JSONArray jsonArray = new JSONArray(myPrefs.getString("game_history", "[]"));

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject historyJsonObject = jsonArray.getJSONObject(i);

                HandRecord record = new HandRecord();

                record.number = historyJsonObject.getInt("num");
                // Index 0 and index 1 are the two sides, matching the score_0/score_1 and
                // total_0/total_1 columns of a row.
                record.scores[0] = historyJsonObject.getInt("score0");
                record.scores[1] = historyJsonObject.getInt("score1");
                record.totals[0] = historyJsonObject.getInt("total0");
                record.totals[1] = historyJsonObject.getInt("total1");
                record.rule = historyJsonObject.getInt("rule");

                // Duplicates are skipped using List.contains, which relies on HandRecord's equals.
                if (!records.contains(record)) {
                    records.add(record);
                }
            }
        } catch (Exception e) {

        }

        return records;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The optional runnable runs after the framework's dismiss handling, and only when one was
        // supplied.
        if (onDismiss != null)
            onDismiss.run();

    }

    /**
     * Supplies one row per sorted record. Position equals the record's index after sorting.
     */
    class TotalScoresAdapter extends BaseAdapter {

        Context context;
        List<HandRecord> records;

        TotalScoresAdapter(Context context, List<HandRecord> records) {
            this.context = context;
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view. Its text views are cached
            // in a RoundRowHolder kept as the row's tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_rounds_history_list, null);

                RoundRowHolder historyRowHolder = new RoundRowHolder();

                historyRowHolder.handText = convertView.findViewById(R.id.hand);
                historyRowHolder.scoreTexts[0] = convertView.findViewById(R.id.score_0);
                historyRowHolder.scoreTexts[1] = convertView.findViewById(R.id.score_1);
                historyRowHolder.totalTexts[0] = convertView.findViewById(R.id.total_0);
                historyRowHolder.totalTexts[1] = convertView.findViewById(R.id.total_1);
                historyRowHolder.ruleText = convertView.findViewById(R.id.rule);

                convertView.setTag(historyRowHolder);
            }

            RoundRowHolder holder = (RoundRowHolder) convertView.getTag();
            HandRecord record = records.get(position);

            holder.handText.setTypeface(AppFonts.of(getContext()).small());
            holder.scoreTexts[0].setTypeface(AppFonts.of(getContext()).small());
            holder.scoreTexts[1].setTypeface(AppFonts.of(getContext()).small());
            holder.totalTexts[0].setTypeface(AppFonts.of(getContext()).small());
            holder.totalTexts[1].setTypeface(AppFonts.of(getContext()).small());
            holder.ruleText.setTypeface(AppFonts.of(getContext()).small());

            // The side with the strictly higher hand score gets the accent background at 80%
            // alpha. On a tie the condition is false, so side 1 is highlighted. For example,
            // scores 3 and 5 highlight total 1.
            holder.totalTexts[record.scores[0] > record.scores[1] ? 0 : 1]
                    .setBackgroundColor(withAlpha(getContext().getResources().getColor(R.color.colorAccent), 0.8f));

            // The other total is reset to transparent with dark text on every bind, so a recycled
            // row never keeps the previous record's highlight.
            holder.totalTexts[record.scores[0] > record.scores[1] ? 1 : 0]
                    .setBackgroundColor(Color.TRANSPARENT);

            holder.totalTexts[record.scores[0] > record.scores[1] ? 0 : 1]
                    .setTextColor(Color.WHITE);

            holder.totalTexts[record.scores[0] > record.scores[1] ? 1 : 0]
                    .setTextColor(0xFF212121);


            // The hand label comes from Labels.roundName, and the rule text from the record's
            // ruleName.
            holder.handText.setText(Labels.roundName(record.number));
            holder.scoreTexts[0].setText(String.format("%d", record.scores[0]));
            holder.scoreTexts[1].setText(String.format("%d", record.scores[1]));
            holder.totalTexts[0].setText(String.format("%d", record.totals[0]));
            holder.totalTexts[1].setText(String.format("%d", record.totals[1]));
            holder.ruleText.setText(String.format("%s", record.ruleName()));


            // Every row view is disabled on each bind, including recycled ones.
            convertView.setEnabled(false);

            return convertView;
        }

        /**
         * Caches a row's views. scoreTexts and totalTexts are indexed by side, 0 and 1, like
         * HandRecord's arrays.
         */
        class RoundRowHolder {
            TextView handText;
            TextView[] scoreTexts = new TextView[2];
            TextView[] totalTexts = new TextView[2];
            TextView ruleText;
        }
    }
}
