/*
 * Puts two score pages in a ViewPager: a per-hand total scores list and a trick history list. A
 * FragmentTabHost above the pager shows only the tab titles, since each tab's own content is an
 * empty Fragment. Selecting a tab moves the pager and swiping the pager selects the tab, and both
 * paths colour the selected title with the accent colour. After layout the pager's height is set
 * to 60% of the screen. On dismissal the stored onDismiss runnable runs after the framework's own
 * handling.
 */
package com.garlabex.hokm.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.garlabex.hokm.R;
import com.garlabex.hokm.util.AppFonts;

public class TabbedScoresDialog extends DialogFragment {

    FragmentTabHost tabHost;
    ViewPager viewPager;
    Button dismissButton;
    Runnable onDismiss;
    int hokm, handNumber;

    /**
     * Only hokm and handNumber go into the arguments bundle. onDismiss is kept in a field and
     * later passed to both pages.
     */
    public static TabbedScoresDialog newInstance(int hokm, int handNumber, Runnable onDismiss) {
        TabbedScoresDialog dialog = new TabbedScoresDialog();
        Bundle bundle = new Bundle();

        bundle.putInt("hokm", hokm);
        bundle.putInt("handNumber", handNumber);
        dialog.setArguments(bundle);
        dialog.onDismiss = onDismiss;

        return dialog;
    }

    @Override
    public void onResume() {
        // Unlike the two page dialogs, this resize is not wrapped in a try, so an exception here
        // propagates and super.onResume is never reached.
        WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.dialog_tabbed_scores, container, false);

        // Both values must be read before ScoresPagerAdapter is built, because its constructor
        // reads the hokm, handNumber and onDismiss fields.
        handNumber = getArguments().getInt("handNumber");
        hokm = getArguments().getInt("hokm");

        dismissButton = layout.findViewById(R.id.dismiss);
        tabHost = layout.findViewById(R.id.tab);
        viewPager = layout.findViewById(R.id.viewpager);

        dismissButton.setTypeface(AppFonts.of(getContext()).regular());
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        String[] titles = new String[] {"Scoreboard", "Finally"};

        final TextView[] tabViews = new TextView[titles.length];

        // setup must be called before any addTab call on a FragmentTabHost.
        tabHost.setup(getActivity(), getChildFragmentManager());
        // The tabs hold a bare Fragment class, so the visible page content comes only from the
        // ViewPager.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(titles[0]), Fragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(titles[1]), Fragment.class, null);

        for (int i = 0; i < titles.length; i++) {
            TextView tabText = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tabText.setTypeface(AppFonts.of(this.getContext()).regular());
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tabViews[i] = tabText;
        }

        // The unselected text colour is captured before any tab is recoloured, so it can be
        // restored later.
        final int defaultColor = tabViews[1].getCurrentTextColor();

        ScoresPagerAdapter adapter = new ScoresPagerAdapter(getChildFragmentManager());
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);

        // The expression 1 - i assumes exactly two tabs, with index 0 or 1.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                tabHost.setCurrentTab(i);
                tabViews[i].setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                tabViews[1 - i].setTextColor(defaultColor);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tab index is pushed to the pager, and both titles are recoloured as in
                // onPageSelected.
                int currentTab = tabHost.getCurrentTab();

                viewPager.setCurrentItem(currentTab);

                tabViews[currentTab].setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                tabViews[1 - currentTab].setTextColor(defaultColor);
            }
        });


        // Posted so the change runs after the view is attached. The cast requires the pager's
        // parent to be a ConstraintLayout. For example, a 1920 px tall screen gives a 1152 px
        // pager.
        viewPager.post(new Runnable() {
            @Override
            public void run() {

                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                ConstraintLayout.LayoutParams pagerParam = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();

                pagerParam.height = (int) (screenHeight * 0.6f);

                viewPager.setLayoutParams(pagerParam);
            }
        });

        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The callback is optional. A null onDismiss just closes the dialog.
        if (onDismiss != null)
            onDismiss.run();
    }

    /**
     * Both pages are created eagerly in the constructor and returned by index, so getItem(0) is
     * the total scores and getItem(1) is the trick history.
     */
    public class ScoresPagerAdapter extends FragmentPagerAdapter {

        String[] titles;
        Fragment[] pages = new Fragment[2];

        ScoresPagerAdapter(FragmentManager fm) {
            super(fm);
            pages[0] = TotalScoresDialog.newInstance(onDismiss);
            pages[1] = ScoresHistoryDialog.newInstance(hokm, handNumber, onDismiss);

        }

        @Override
        public Fragment getItem(int i) {
            return pages[i];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        void setTitles(String[] titles) {
            this.titles = titles;
        }
    }

}
