/*
 * Lists every trick of the current round, one row per trick. Each row shows the four cards, marks
 * the starter and winner, and gives the running trick count for each side. onCreateView reads the
 * saved round file as JSON, parses its "tricks" array into Trick objects and hands them to
 * HistoryAdapter. The adapter computes the running counts once, when it is constructed. A failed
 * read or a bad record gives an empty or shortened list, never an error on screen.
 */
package com.garlabex.hokm.ui.dialogs;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.garlabex.hokm.R;
import com.garlabex.hokm.classes.Card;
import com.garlabex.hokm.classes.Trick;
import com.garlabex.hokm.util.AppFonts;
import com.garlabex.hokm.util.Labels;
import com.garlabex.hokm.util.SaveStore;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoresHistoryDialog extends DialogFragment {

    ListView historyList;
    TextView starterText, winnerText, hokmText;
    Runnable onDismiss;
    List<Trick> tricks;
    int[] winnerCounts;

    /**
     * The hand and hokm values go into the arguments bundle, while onDismiss is kept only in a
     * plain field on the new instance.
     */
    public static ScoresHistoryDialog newInstance(int hokm, int hand, Runnable onDismiss) {
        ScoresHistoryDialog dialog = new ScoresHistoryDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("hand", hand);
        bundle.putInt("hokm", hokm);

        dialog.setArguments(bundle);
        dialog.onDismiss = onDismiss;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.dialog_show_scores, container, false);

        historyList = layout.findViewById(R.id.game_history);
        starterText = layout.findViewById(R.id.trick_starter);
        winnerText = layout.findViewById(R.id.trick_winner);
        hokmText = layout.findViewById(R.id.hokm_text);

        starterText.setTypeface(AppFonts.of(getContext()).small());
        winnerText.setTypeface(AppFonts.of(getContext()).small());
        hokmText.setTypeface(AppFonts.of(getContext()).small());

        // The hokm value is used here only to build the header label.
        int hokm = getArguments().getInt("hokm");

        // loadHistoryJson returns null on failure, so getJSONArray then throws. A missing "tricks"
        // key throws as well. Both cases land in the catch, which leaves an empty list.
        try {
            JSONArray tricksArray = loadHistoryJson().getJSONArray("tricks");
            tricks = parseTricks(tricksArray);
        } catch (Exception e) {
            tricks = new ArrayList<>();
        }

        HistoryAdapter adapter = new HistoryAdapter(getActivity(), tricks);

        historyList.setAdapter(adapter);

        // The expression winner % 2 puts seats 0 and 2 in slot 0 and seats 1 and 3 in slot 1. For
        // example, winners 0, 3, 2 give counts [2, 1].
        winnerCounts = new int[2];
        for (Trick trick : tricks) {
            winnerCounts[trick.winner % 2]++;
        }

        // The header comes out as the hokm's name followed by " : Hokm ".
        hokmText.setText(String.format("%s : Hokm ", Labels.hokmName(hokm)));

        return layout;
    }

    /**
     * Stretches the dialog window to full width with content height. Any exception here is
     * swallowed so that super.onResume() still runs.
     */
    @Override
    public void onResume() {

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
     * Each element must have a "c" array of four card objects, each with "t" and "v" ints, plus an
     * int starter "s" and winner "w". The first bad element stops the loop, and the tricks parsed
     * before it are returned.
     */
    private List<Trick> parseTricks(JSONArray array) {
        List<Trick> trickList = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject trickObject = array.getJSONObject(i);

                JSONArray cardsArray = trickObject.getJSONArray("c");
                Card[] cards = new Card[4];
                // Exactly four cards are read. A shorter array throws and ends parsing at this
                // trick.
                for (int j = 0; j < 4; j++) {
                    cards[j] = Card.of(cardsArray.getJSONObject(j).getInt("t"), cardsArray.getJSONObject(j).getInt("v"));
                }
                int starter = trickObject.getInt("s");
                int winner = trickObject.getInt("w");

                Trick trick = new Trick(cards, starter, winner);
                // Duplicates are dropped using List.contains, which relies on Trick's equals and
                // scans the whole list for every trick.
                if (!trickList.contains(trick)) {
                    trickList.add(trick);
                }
            }
        } catch (Exception e) {

        }
        return trickList;
    }

    /**
     * Reads the whole round file into memory in 1024-byte chunks and decodes it with the platform
     * default charset. Any failure, such as a missing file, a read error or invalid JSON, returns
     * null.
     */
    private JSONObject loadHistoryJson() {

        try {
            int bufferLength;

            File file = SaveStore.getRoundFile(getContext());

            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();

            while ((bufferLength = in.read(buffer)) != -1) {
                arrayStream.write(buffer, 0, bufferLength);
                arrayStream.flush();
            }

            in.close();
            arrayStream.close();

            return new JSONObject(new String(arrayStream.toByteArray())) ;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Supplies one row per trick. Row position equals the trick's index in the parsed list.
     */
    class HistoryAdapter extends BaseAdapter {

        Context context;
        List<Trick> tricks;
        int[][] runningCounts;

        HistoryAdapter(Context context, List<Trick> tricks) {
            this.context = context;
            this.tricks = tricks;

            // runningCounts[i] holds each side's wins up to and including trick i. For example,
            // winners 1, 2, 3 give [0,1], [1,1], [1,2].
            runningCounts = new int[tricks.size()][2];

            int[] counts = new int[2];
            for (int i = 0; i < tricks.size(); i++) {
                counts[tricks.get(i).winner % 2]++;
                runningCounts[i][0] = counts[0];
                runningCounts[i][1] = counts[1];
            }
        }

        @Override
        public int getCount() {
            return tricks.size();
        }

        @Override
        public Object getItem(int position) {
            return tricks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view. Its views are cached in a
            // HistoryRowHolder kept as the row's tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_history_list, null);

                HistoryRowHolder historyRowHolder = new HistoryRowHolder();
                historyRowHolder.handText = convertView.findViewById(R.id.hand_number);
                // View slot i matches card index and seat i (0 right, 1 top, 2 left, 3 bottom), so
                // trick.starter and trick.winner can index cardViews directly.
                historyRowHolder.cardViews[0] = convertView.findViewById(R.id.card_right);
                historyRowHolder.cardViews[1] = convertView.findViewById(R.id.card_top);
                historyRowHolder.cardViews[2] = convertView.findViewById(R.id.card_left);
                historyRowHolder.cardViews[3] = convertView.findViewById(R.id.card_bottom);

                convertView.setTag(historyRowHolder);
            }

            HistoryRowHolder holder = (HistoryRowHolder) convertView.getTag();
            Trick trick = tricks.get(position);

            holder.handText.setTypeface(AppFonts.of(this.context).regular());

            // Trick numbers start at 1. The second line shows the tally after this trick, for
            // example "(1-1)".
            holder.handText.setText(String.format("%s\n(%d-%d)", Labels.handLabel(position + 1), runningCounts[position][0], runningCounts[position][1]));


            for (int i = 0; i < 4; i++) {
                // Backgrounds are reset first because a recycled row may still carry the previous
                // trick's highlights.
                holder.cardViews[i].setBackgroundColor(Color.TRANSPARENT);
                Glide.with(this.context).load(trick.cards[i].imageId()).into(holder.cardViews[i]);
            }

            // mark the trick's starter and winner
            holder.cardViews[trick.starter].setBackgroundColor(0x80FF0000);
            // Drawn after the starter, so a seat that both led and won shows green. Starter and
            // winner must be in 0..3 or this indexing throws.
            holder.cardViews[trick.winner].setBackgroundColor(0x8000FF00);

            return convertView;
        }

        class HistoryRowHolder {
            TextView handText;
            RoundedImageView[] cardViews = new RoundedImageView[4];
        }
    }
}
