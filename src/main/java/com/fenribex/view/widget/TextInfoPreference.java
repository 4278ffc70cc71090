package com.fenribex.view.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/** A preference that only shows a text, such as the free space. */
public class TextInfoPreference extends Preference {
    public TextInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }

    public void setText(String text) {
        setSummary(text);
    }
}
