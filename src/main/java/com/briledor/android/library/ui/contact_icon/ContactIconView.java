package com.briledor.android.library.ui.contact_icon;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.briledor.android.library.R;
import com.briledor.android.library.utils.AppearanceUtils;
import com.briledor.android.library.utils.GlideApp;
import com.briledor.android.library.utils.StringUtils;

/**
 * A round contact icon that shows an initial, a generic icon or a photo. The text and image views
 * are toggled so that only one is visible.
 */
public class ContactIconView extends FrameLayout {

    private static final String TAG = ContactIconView.class.getName();

    private TextView textView = null;
    private ImageView imageView = null;

    public ContactIconView(Context context) {
        super(context);
        init();
    }

    public ContactIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The inflated layout must contain both ids; every other method dereferences these fields.
        inflate(getContext(), R.layout.common_contact_icon_view, this);
        textView = findViewById(R.id.common_contact_icon_view_textview);
        imageView = findViewById(R.id.common_contact_icon_view_imageview);
    }

    public void setImageUri(Uri imageUri) {
        imageView.setBackground(null);
        // The application context is used when available. Memory and disk caches are skipped, so
        // every call reloads from the uri. Corners are rounded to 8 dp.
        GlideApp
                .with((getContext() != null && getContext().getApplicationContext() != null) ? getContext().getApplicationContext() : getContext())
                .load(imageUri)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CenterCrop(), new RoundedCorners(AppearanceUtils.convertDpToPxInt(getContext(), 8)))
                .into(imageView);
        textView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackgroundColor(int color) {
        Drawable textViewDrawable = textView.getBackground();
        textViewDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Display the rounded icon of the given name. If given name is null or empty text, this method uses "?".
     * If the name starts with alphabetic character [a-z][A-Z]:
     *     . The color of the icon is the given primaryKeyColor.
     *     . Display first letter of name, initial.
     * Otherwise
     *     . Display the generic contact icon, tinted with the given primaryKeyColor. The name is not displayed.
     *
     * @param name the name.
     * @param primaryKeyColor the color.
     */
    public void setName(String name, int primaryKeyColor) {
        String localName;
        if (TextUtils.isEmpty(name)) {
            localName = "?";
        } else {
            // Uppercasing lets a single A-Z test cover both cases. Letters outside A-Z, such as
            // accented ones, fall through to the generic icon.
            localName = name.toUpperCase(Locale.ROOT);
        }
        if (localName.charAt(0) >= 'A' && localName.charAt(0) <= 'Z') {
            Drawable textViewDrawable = textView.getBackground();
            textViewDrawable.setColorFilter(primaryKeyColor, PorterDuff.Mode.SRC_ATOP);
            String text = StringUtils.getInitial(localName);

            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            textView.setText(text);
        } else {
            // name not starting with a letter: display the generic contact icon.
            imageView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_corners));
            imageView.getBackground().setColorFilter(primaryKeyColor, PorterDuff.Mode.SRC_ATOP);
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.common_contact_icon);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // set initial size for all texts. Model is 20sp for 140dp size of this view; both sides
        // are in pixels here.
        int textSize = measuredWidth * 20 / 140 ;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void recycle() {
        if (imageView != null) {
            // Clears the displayed image; the text view is left unchanged.
            imageView.setImageResource(0);
        }
    }
}
