/*
 * EditText that takes its font from the typeface attribute of the TypefacedTextView styleable and
 * loads it from the app assets under fonts/.
 */
package com.briledor.android.library.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.briledor.android.library.R;

public class TypeFacedEditText extends EditText {

	public TypeFacedEditText(Context context) {
		// No AttributeSet means no typeface attribute to read, so the default font is kept.
		super(context);
	}

	public TypeFacedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeFace(context, attrs);
	}

	public TypeFacedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupTypeFace(context, attrs);
	}

	private void setupTypeFace(Context context, AttributeSet attrs) {
		// In the layout editor preview, the attribute read and asset loading are skipped.
		if (isInEditMode()) {
			return;
		}
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
		String typefaceName = array.getString(R.styleable.TypefacedTextView_typeface);
		// Recycled as soon as the name is read, since nothing else is needed from the array.
		array.recycle();

		if (typefaceName != null) {
			// The attribute is a path under fonts/; for example, a value of Bold.ttf loads
			// assets/fonts/Bold.ttf.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + typefaceName);
			setTypeface(typeface);
		}
	}

}
