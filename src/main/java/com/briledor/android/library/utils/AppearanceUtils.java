package com.briledor.android.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.briledor.android.library.R;

public class AppearanceUtils {

	/**
	 * Setting this empty state set returns the drawable to its default, non-pressed and
	 * non-focused look.
	 */
	private final static int[] EMPTY_STATE = {};

	/**
	 * A null context yields 0, which as an ARGB colour is fully transparent.
	 */
	private static int internalGetResourceColor(Context context, int idColor) {
		if (context != null) {
			return ContextCompat.getColor(context, idColor);
		}
		return 0;
	}


	public static int getColor(Context context, int idColor) {
		return internalGetResourceColor(context, idColor);
	}

	public static int getPrimaryColor(Context context) {
		return internalGetResourceColor(context, R.color.colorPrimary);
	}

	public static int getPrimaryDarkColor(Context context) {
		return internalGetResourceColor(context, R.color.colorPrimaryDark);
	}

	public static int getAccentColor(Context context) {
		return internalGetResourceColor(context, R.color.colorAccent);
	}

	public static int getOrdissinauteColor(Context context) {
		return internalGetResourceColor(context, R.color.colorOrdissinaute);
	}

	/**
	 * Convertit des dip en pixels
	 * 
	 * @param context
	 *            contexte
	 * @param dp
	 *            valeur enpdips
	 * @return valeur en pixels
	 */
	public static float convertDpToPxFloat(Context context, int dp) {
		Resources r = context.getResources();
		// 16 dp at density 2.0 gives 32.0 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Convertit des dip en pixels
	 * 
	 * @param context
	 *            contexte
	 * @param dp
	 *            valeur enpdips
	 * @return valeur en pixels
	 */
	public static int convertDpToPxInt(Context context, int dp) {
		// The cast truncates: 3 dp at density 0.75 gives 2.25, which becomes 2 px.
		return (int) convertDpToPxFloat(context, dp);
	}

	/**
	 * Nettoie tant que possible le drawable passé en paramètre
	 * 
	 * @param drawable
	 *            drawable à nettoyer
	 */
	public static void clearDrawableState(Drawable drawable) {
		if (drawable != null) {
			drawable.setState(EMPTY_STATE);
		}
	}

	public static boolean hitTest(View view, int x, int y) {
		final float tx = ViewCompat.getTranslationX(view);
		final float ty = ViewCompat.getTranslationY(view);
		// Translation is rounded by adding 0.5 before the int cast. Bounds are in the parent's
		// coordinates and inclusive on every edge.
		final int left = view.getLeft() + (int) (tx + 0.5f);
		final int right = view.getRight() + (int) (tx + 0.5f);
		final int top = view.getTop() + (int) (ty + 0.5f);
		final int bottom = view.getBottom() + (int) (ty + 0.5f);
		return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
	}

	/**
	 * Récupère une image, si possible dans la meilleur résolution possible.
	 * Eviter d'utiliser des resources bitmaps classique, qui sont résolution unique.
	 * @param context contexte
	 * @param resourceId id de la ressource.
	 * @return le drawable le mieux adapté à la densité de l'écran.
	 */
	public static Drawable getBetterDrawable(Context context, int resourceId) {
		Drawable drawable = null;
		boolean isAndroidLollipop = AndroidUtils.isAndroidLollipop();
		// Lollipop and later on a device that is not low on memory ask for the next higher density
		// bucket. Otherwise, or if that lookup returns null, the default density variant is used.
		// Pre-Lollipop uses the call without a theme.
		if (AndroidUtils.isLowMemory(context) == false) {
			// Recherche la meilleur resource
			if (isAndroidLollipop){
				drawable = context.getResources().getDrawableForDensity(resourceId, AndroidUtils.getHigherDpi(context), null);
			}
		}
		// au pire, par défaut, prendre le drawable en mieux possible.
		if ((drawable==null) && (isAndroidLollipop)) {
			drawable = context.getResources().getDrawable(resourceId, null);
		}
		if (drawable==null) {
			drawable = context.getResources().getDrawable(resourceId);
		}
		return drawable;
	}

}
