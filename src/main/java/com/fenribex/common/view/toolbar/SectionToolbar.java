/*
 * Lays out a vertical bar: a row holding the section's title and any buttons that subclasses add
 * through addButton, then a full-width indeterminate progress bar that stays hidden until
 * showProgressBar(true). MainActivity colours the bar, hides its progress and moves it into the
 * toolbar container each time a section attaches.
 */
package com.fenribex.common.view.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.base.BaseSection;

/**
 * The bar of a section: its title, its controls and a progress bar that the section may show.
 */
public class SectionToolbar extends LinearLayout {

    protected final LinearLayout row;
    private final ProgressBar progressBar;

    public SectionToolbar(Context context, BaseSection section) {
        super(context);
        setOrientation(VERTICAL);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row);
        TextView title = new TextView(context);
        title.setId(R.id.toolbar_title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(16, 16, 16, 16);
        // section_titles is indexed by section number, so it needs an entry for each section that
        // builds a toolbar, such as index 10 for the directory chooser.
        title.setText(context.getResources().getStringArray(R.array.section_titles)[section.getSectionNumber()]);
        // Width 0 with weight 1 gives the title whatever width the buttons leave, keeping the
        // buttons at the right end.
        row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.toolbar_progress);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected Button addButton(int id, int label, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(listener);
        row.addView(button);
        return button;
    }

    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
