package com.briledor.android.library.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.briledor.android.library.R;

import java.util.List;

import kotlin.random.Random;

public class AndroidUtils {



    /**
     * Returns true if the Android version on device is greater or equal to Android Nougat (Android 7.0)
     *
     * @return True if Android version >= Android Nougat (Android 7.0)
     */
    public static boolean isAndroidN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns true if the Android version on device is greater or equal to Android Marsh MallO (Android 6.0)
     *
     * @return True if Android version >= Android Marsh MallO (Android 6.0)
     */
    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns true if the Android version on device is greater or equal to Android Lollipop (Android 5.0)
     *
     * @return True if Android version >= Android Lollipop (Android 5.0)
     */
    public static boolean isAndroidLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Pour activer des fonctionnalités dédié au Android 4.4.x kitkat
     *
     * @return True if Android kitkat version
     */
    public static boolean isExactAndroid4() {
        // True only on API 19 or 20. Later versions return false.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH);
    }


    /**
     * The same guid always maps to the same colour through its hashCode. For example, hash 13 with
     * 8 colours gives index 5. An empty or null guid uses index 6, so the array needs at least 7
     * entries.
     */
    public static int getColorOfContact(Context context, String contactGuid) {
        final int TILE_BACKGROUND_COLOR_INDEX_DEFAULT = 6; // Grey
        final int[] ANDROID_CONTACT_PICTURES = context.getResources().getIntArray(R.array.letter_tile_colors);
        if (TextUtils.isEmpty(contactGuid)) {
            return ANDROID_CONTACT_PICTURES[TILE_BACKGROUND_COLOR_INDEX_DEFAULT];
        } else {
            final int hash = contactGuid.hashCode();
            final int index = Math.abs(hash) % ANDROID_CONTACT_PICTURES.length;
            return ANDROID_CONTACT_PICTURES[index];
        }
    }

    /**
     * Récupère l'icone du type MimeType indiqué.
     * @param context is context
     * @param mimeType mimeType cible
     * @return icone de type Drawable associé à l'app
     */
    public static Drawable getIconOfMimeType(Context context, Uri datavalue, String mimeType) {
        // Returns null when no activity handles the data and type. Otherwise it uses the first
        // activity in the order the package manager returns.
        Drawable icon = null;
        Intent defaultIntent = new Intent(Intent.ACTION_VIEW);
        defaultIntent.setDataAndType(datavalue, mimeType);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(defaultIntent, 0);
        if ((activities != null) && (activities.size() >= 1)) {
            ResolveInfo resolveInfo = activities.get(0);
            icon = resolveInfo.loadIcon(context.getPackageManager());
        }
        return icon;
    }

    /**
     * Retourne le nom de packagename associé au mimeType fourni
     * @param context contexte
     * @param datavalue datavalue
     * @param mimeType mimetype associé
     * @return String nom du pkg
     */
    public static String getPackageNameOfMimeType(Context context, Uri datavalue, String mimeType) {
        String pkgName = null;
        Intent defaultIntent = new Intent(Intent.ACTION_VIEW);
        defaultIntent.setDataAndType(datavalue, mimeType);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(defaultIntent, PackageManager.GET_META_DATA);
        if ((activities != null) && (activities.size() >= 1)) {
            ResolveInfo resolveInfo = activities.get(0);
            pkgName = resolveInfo.activityInfo.packageName;
        }
        return pkgName;
    }

    /**
     * Récupère le nom de l'application associé au mimetype indiqué.
     * @param context is context
     * @param mimeType mimeType cible
     * @return nom de l'app
     */
    public static CharSequence getAppNameOfMimeType(Context context, Uri datavalue, String mimeType) {
        // Takes two steps: find the package handling the type, then the label of that package's
        // launcher activity. Returns null if the package has no launch intent.
        CharSequence appName = null;
        String pkgName = getPackageNameOfMimeType(context, datavalue, mimeType);
        if (pkgName != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (launchIntent != null) {
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(launchIntent, PackageManager.GET_META_DATA);
                if ((activities != null) && (activities.size() >= 1)) {
                    ResolveInfo resolveInfo = activities.get(0);
                    appName = resolveInfo.loadLabel(context.getPackageManager());
                }
            }
        }
        return appName;
    }

    /**
     * Vérifie si le téléphone est "lowmemory"
     * @param context contexte application
     * @return boolean True si l'appareil a indiqué qu'il était à déclaré sous mémoire faible
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Log.d("AndroidUtils", "isLowMemory: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activityManager.isLowRamDevice()) + " memoryClass=" + activityManager.getMemoryClass());
        // isLowRamDevice is consulted here only from KitKat on. A per-app memory class of 64 MB or
        // less also counts as low memory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (activityManager.isLowRamDevice())
                return true;
        }
        if (activityManager.getMemoryClass() <= 64) {
            return true;
        }
        return false;
    }

    /**
     * Retourne le package de la HOME par défaut ou "no default" s'il n'y en a pas
     * @param ctx contexte
     * @return nom du package launcher par défaut
     */
    public static String getDefaultHome(Context ctx) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = ctx.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String currentHomePackage = null;
        if ((resolveInfo != null) && (resolveInfo.activityInfo != null)) {
            currentHomePackage = resolveInfo.activityInfo.packageName;
        }
        // The package "android" is what resolves when no home app is chosen, so it is reported as
        // no default. This method never returns null.
        if ((TextUtils.isEmpty(currentHomePackage)) || (currentHomePackage.equals("android"))) {
            return "no default";
        } else {
            return currentHomePackage;
        }
    }

    /**
     * Retourne vrai si l'application courante est le launcher par défaut.
     * @param ctx contexte
     * @return boolean true si l'application est le launcher par défaut.
     */
    public static boolean isDefaultHome(Context ctx) {
        String defaultPkg = ctx.getPackageName();
        String defaultLauncher = AndroidUtils.getDefaultHome(ctx);
        if ((defaultPkg != null) && (defaultLauncher != null)) {
            if (defaultPkg.equals(defaultLauncher)) {
                return true;
            }
        }
        return false;
    }


    public static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        Log.d("DEV_LOG", "getDensityName: dexnsity=" + density);

        // Mapping: exactly 0.75 gives LDPI, [1, 1.5) gives MDPI, exactly 1.5 gives HDPI, (1.5, 2]
        // gives XHDPI, and (2, 3] gives XXHDPI. Any other value, such as 3.5, gives XXXHDPI.
        // Density 2.625 gives XXHDPI.
        if (density == 0.75f) {
            return "LDPI";
        }
        if ((density  >= 1f) && ((density  < 1.5f))) {
            return "MDPI";
        }
        if (density  == 1.5f) {
            return "HDPI";
        }
        if ((density  > 1.5f) && (density  <= 2f)) {
            return "XHDPI";
        }
        if ((density  > 2f) && (density  <= 3f)) {
            return "XXHDPI";
        }
        return "XXXHDPI";
    }


    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Retourne le niveau de Dpi supérieur de l'écran pour retourner une ressource adéquat
     * Stratégie : scaling des graphiques vers le haut sera moins physiquement moins dégradé
     * que du bas vers le haut
     *
     * @param context contexte
     * @return le palier de résolution supérieur
     */
    public static int getHigherDpi(Context context) {
        // A dpi exactly on a bucket moves to the next bucket up. 160 gives 240, 420 gives 480, and
        // anything from 480 up gives 640.
        int screenDpi = getDpi(context);
        int resDpi = 0;
        if (screenDpi < DisplayMetrics.DENSITY_MEDIUM) {
            resDpi = DisplayMetrics.DENSITY_MEDIUM;
        } else if (screenDpi < DisplayMetrics.DENSITY_HIGH) {
            resDpi = DisplayMetrics.DENSITY_HIGH;
        } else if (screenDpi < DisplayMetrics.DENSITY_XHIGH) {
            resDpi = DisplayMetrics.DENSITY_XHIGH;
        } else if (screenDpi < DisplayMetrics.DENSITY_XXHIGH) {
            resDpi = DisplayMetrics.DENSITY_XXHIGH;
        } else {
            resDpi = DisplayMetrics.DENSITY_XXXHIGH;
        }
        return resDpi;
    }

    public static String getSizeName(Context context) {
        String sizeName = "undefined";
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Keeps only the size bits, because screenLayout also packs other layout flags.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeName = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeName = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeName = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeName = "xlarge";
                break;
            default:
                sizeName = "undefined";
        }
        return sizeName;
    }

    /**
     * Vérifie si le code est appelé dans le main thread de android
     *
     * @return boolean true si la fonction est appelée dans le jtread principal
     */
    public static boolean isInMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        Thread currentThread = Thread.currentThread();
        if (mainThread == currentThread)
            return true;
        return false;
    }


    /**
     * @return génère un nouvel id long aléatoire
     */
    public static Long randomId() {
        // The upper bound is exclusive, so Long.MAX_VALUE itself is never returned. Zero and
        // negative ids can occur.
        return Random.Default.nextLong(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * @return génère un nouvel id entier aléatoire
     */
    public static int randomIntId() {
        // The upper bound is exclusive, so Integer.MAX_VALUE is never returned.
        return Random.Default.nextInt(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }


    /***
     * Converti n'importe quelle string en id Long, une chaine de caractère donnera toujours le même longId
     *
     * @param idStr id String
     * @return long
     */
    public static long idFromString(String idStr) {
        // A null or empty string gives 0. Each character is folded in as code*3 + char, so "AB"
        // gives 65*3+66 = 261. Distinct strings can share an id: "AC" and "B@" both give 262. Long
        // inputs wrap around on overflow.
        if (TextUtils.isEmpty(idStr))
            return 0;
        char[] chars = idStr.toCharArray();
        long code = 0;
        for (int charIndex = 0; charIndex < chars.length; charIndex++) {
            code = (code * 3) + Long.valueOf(chars[charIndex]);
        }
        return code;
    }


    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        // clearPrimaryClip exists only from API 28, so the old clip is cleared only there before
        // being replaced.
        if ((clipboardManager.hasPrimaryClip()==true) && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)) {
            clipboardManager.clearPrimaryClip();
        }
        // The clip label is the caller's package name.
        ClipData clipData = ClipData.newPlainText(context.getPackageName(),text);
        clipboardManager.setPrimaryClip(clipData);
    }

}
