/*
 * Gives TextLabelView two-way data binding on android:text. Bound values go in through setText and
 * come back out through getText. setTextListener attaches a TextWatcher that reports edits to the
 * binding. A static list of (view, watcher) pairs keeps the watcher findable, so it can be
 * detached or replaced later.
 */
package com.briledor.android.library.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import java.util.ArrayList;
import java.util.List;

public class TextLabelViewBindingAdapter {

    /**
     * Static and shared across all TextLabelView instances. Each view has at most one pair,
     * because an old pair is always removed before a new one is added.
     */
    private static List<Pair<TextLabelView, TextWatcher>> textWatchers = new ArrayList<>();

    @InverseBindingAdapter(attribute = "android:text")
    public static String getText(TextLabelView textLabelView) {
        return textLabelView.getDisplayedText();
    }

    @BindingAdapter("android:text")
    public static void setText(TextLabelView textLabelView, final String value) {
        textLabelView.setText(value);
    }

    /**
     * A null textChange arrives when the binding has no listener to attach; requireAll false
     * allows that call.
     */
    @BindingAdapter(value = { "android:textAttrChanged" }, requireAll = false)
    public static void setTextListener(final TextLabelView textLabelView, final InverseBindingListener textChange) {
        TextWatcher textWatcher = null;
        int index = 0;
        int textWatcherIndex = 0;
        for (Pair<TextLabelView, TextWatcher> pair : textWatchers) {
            // Matches the view by reference, not equals, and remembers the index for the later
            // remove.
            if (pair.first == textLabelView) {
                textWatcher = pair.second;
                textWatcherIndex = index;
            }
            index++;
        }
        // Detaching: the view stops notifying, and its pair leaves the list.
        if (textChange == null) {
            if (textWatcher != null) {
                textLabelView.removeTextChangedListener(textWatcher);
                if ((textWatcherIndex>=0) && (textWatcherIndex<textWatchers.size())) {
                    textWatchers.remove(textWatcherIndex);
                }
            }
        } else {
            // Drops the previous watcher first; otherwise rebinding would leave several watchers,
            // each reporting the same change.
            if (textWatcher != null) {
                textLabelView.removeTextChangedListener(textWatcher);
                textWatchers.remove(textWatcherIndex);
            }
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each text change makes the binding pull the new value through getText.
                    textChange.onChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            textLabelView.addTextChangedListener(textWatcher);
            // Stored so the next call for this view can locate and remove this watcher.
            textWatchers.add(new Pair<TextLabelView, TextWatcher>(textLabelView, textWatcher));
        }
    }

}
