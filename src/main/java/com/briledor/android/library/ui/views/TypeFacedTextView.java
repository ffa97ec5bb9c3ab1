/*
 * TextView that reads a font file name from the typeface attribute and applies that font, loaded
 * from the assets fonts/ folder.
 */
package com.briledor.android.library.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briledor.android.library.R;

public class TypeFacedTextView extends TextView {

	public TypeFacedTextView(Context context) {
		// Built without attributes, so there is no typeface to read and the inherited font stays.
		super(context);
	}

	public TypeFacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeFace(context, attrs);
	}

	public TypeFacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupTypeFace(context, attrs);
	}

	private void setupTypeFace(Context context, AttributeSet attrs) {
		// Returns early in layout editor previews, so no styled attributes or asset fonts are
		// touched there.
		if (isInEditMode()) {
			return;
		}
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
		String typefaceName = array.getString(R.styleable.TypefacedTextView_typeface);
		// The TypedArray is recycled right after the one string it provides is read.
		array.recycle();

		if (typefaceName != null) {
			// For example, a typeface value of Light.ttf resolves to assets/fonts/Light.ttf. If
			// the attribute is absent, setTypeface is never called.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + typefaceName);
			setTypeface(typeface);
		}
	}

}
