package com.briledor.android.library.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.briledor.android.library.R;

/**
 * Une vue qui simule le fameux Red badge, compteur circulaire affichant le nombre de notification
 * ou d'alerte sur un composant ihm.
 */
public class CircularNotificationBubbleView extends TextView {

	/**
	 * Unused in the shown code.
	 */
	private static final String TAG = CircularNotificationBubbleView.class.getName();

	private int backgroundColor; // Couleur de fond du compteur
	private int strokeColor;	// Couleur de la bordure du compteur
	private float strokeWidth; // Epaisseur de la bordure du compteur

	public CircularNotificationBubbleView(Context context) {
		super(context);
		init(context);
	}

	public CircularNotificationBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularNotificationBubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initialisation
	 */
	private void init(Context context){
		super.setTypeface(Typeface.DEFAULT_BOLD);
		super.setTextSize(16f);
		super.setTextColor(Color.WHITE);
		// This goes through the override below, so it only stores the circle fill colour and never
		// replaces the View's own background.
		setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
		super.setIncludeFontPadding(true);
		super.setPadding(10, 10, 10, 10);
		super.setClickable(false);
		super.setFocusable(false);
		super.setFocusableInTouchMode(false);
		super.setGravity(Gravity.CENTER);
	}


	/**
	 * Fonction de dessin du composant
	 * @param canvas canvas de dessin
	 */
	@Override
	public void draw(Canvas canvas) {
		final Paint paintBubble = new Paint();
		paintBubble.setColor(backgroundColor);
		paintBubble.setFlags(Paint.ANTI_ALIAS_FLAG);

		final Paint paintBubbleStroke = new Paint();
		paintBubbleStroke.setColor(strokeColor);
		paintBubbleStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

		int height = getHeight();
		int width = getWidth();

		int tailleBubble;
		if (height>width)
			tailleBubble = height;
		else
			tailleBubble = width;

		// The diameter is the larger side. For a 40x30 view it is 40 and the radius is 20.
		int rayon = tailleBubble / 2;

		if ((tailleBubble!=height) || (tailleBubble!=width)) {
			this.setHeight(tailleBubble);
			this.setWidth(tailleBubble);
		}

		float borderWidth = strokeWidth;
		float radius = rayon;
		// The stroke circle is drawn at full radius first, then the fill circle is drawn smaller
		// by strokeWidth on top, so only a ring of stroke colour shows. With radius 20 and
		// strokeWidth 3 the fill radius is 17. super.draw runs last so the text stays above both
		// circles.
		canvas.drawCircle(radius, radius, radius, paintBubbleStroke);
		canvas.drawCircle(radius, radius, radius-borderWidth, paintBubble);
		super.draw(canvas);
	}

	/**
	 * Définit l'épaisseur du liseré.
	 * @param width en dp
	 */
	public void setStrokeWidth(int width){
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels. 2 dp at density 2.0 gives 4 px.
		strokeWidth = (float) (width*scale);
	}

	/**
	 * Défini la valeur affichée sur le badge
	 * @param count valeur à afficher (plafonnée à 99)
	 */
	public void setCount(int count) {
		// Any value of 100 or more shows as 99. Negative values are displayed unchanged.
		if (count >= 100)
			count = 99;
		setText(String.valueOf(count));
	}


	/**
	 * Définit la couleur du liseré.
	 * @param strokeColor valeur de la couleur
	 */
	public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }

	/**
	 * Définit la couleur de fond du compteur
	 * @param backgroundColor valeur de la couleur
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

}
