/*
 * Connects EditTextLabelView to two-way data binding on android:text. The binding writes values
 * through setText, reads them back through getText, and learns of edits through a TextWatcher that
 * setTextListener installs. A static list pairs each view with the watcher installed on it, so a
 * later call can find that watcher and remove it.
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

public class EditTextLabelViewBindingAdapter {

    /**
     * Shared by every view. It holds at most one pair per view, because setTextListener removes a
     * view's old pair before adding a new one.
     */
    private static List<Pair<EditTextLabelView, TextWatcher>> textWatchers = new ArrayList<>();

    /**
     * The read side of the two-way binding: the bound property receives whatever getDisplayedText
     * returns.
     */
    @InverseBindingAdapter(attribute = "android:text")
    public static String getText(EditTextLabelView editTextLabelView) {
        return editTextLabelView.getDisplayedText();
    }

    @BindingAdapter("android:text")
    public static void setText(EditTextLabelView editTextLabelView, final String value) {
        editTextLabelView.setText(value);
    }

    /**
     * With requireAll false, the binding calls this even when no listener is bound; textChange is
     * then null.
     */
    @BindingAdapter(value = { "android:textAttrChanged" }, requireAll = false)
    public static void setTextListener(final EditTextLabelView editTextLabelView, final InverseBindingListener textChange) {
        TextWatcher textWatcher = null;
        int index = 0;
        int textWatcherIndex = 0;
        for (Pair<EditTextLabelView, TextWatcher> pair : textWatchers) {
            // Compares by identity, so only the entry for this exact view instance matches; its
            // position is kept for removal.
            if (pair.first == editTextLabelView) {
                textWatcher = pair.second;
                textWatcherIndex = index;
            }
            index++;
        }
        // A null listener means the binding is detaching, so the watcher is taken off both the
        // view and the list.
        if (textChange == null) {
            if (textWatcher != null) {
                editTextLabelView.removeTextChangedListener(textWatcher);
                if ((textWatcherIndex>=0) && (textWatcherIndex<textWatchers.size())) {
                    textWatchers.remove(textWatcherIndex);
                }
            }
        } else {
            // Replaces rather than stacks: without this, each rebind would add a watcher, and one
            // edit would fire onChange once per watcher.
            if (textWatcher != null) {
                editTextLabelView.removeTextChangedListener(textWatcher);
                textWatchers.remove(textWatcherIndex);
            }
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only this callback notifies, so each edit triggers one onChange, after which
                    // the binding reads the value through getText.
                    textChange.onChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            editTextLabelView.addTextChangedListener(textWatcher);
            textWatchers.add(new Pair<EditTextLabelView, TextWatcher>(editTextLabelView, textWatcher));
        }
    }

}
