package com.briledor.android.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.briledor.android.library.utils.analytics.AnalyticsManager2;

import java.util.List;
import java.util.Locale;

public class TelephonyUtils
{
  private static final String TAG = TelephonyUtils.class.getName();

  public static String getVoiceMailNumber(Context context)
  {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getVoiceMailNumber();
  }

  public static boolean isMobilePhoneNumber(String phoneNumber)
  {
    if (TextUtils.isEmpty(phoneNumber))
    {
      return false;
    }

    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    try
    {
      // Numbers without a leading + are read in the default locale's region. Only MOBILE counts,
      // so FIXED_LINE_OR_MOBILE and parse failures both give false.
      return phoneUtil.getNumberType(phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry())) == PhoneNumberUtil.PhoneNumberType.MOBILE;
    }
    catch (Exception e)
    {
      Log.e(TAG, "isMobilePhoneNumber: ", e);
      return false;
    }
  }

  /**
   * countryCode is used as a region. The result is in national format only when the number's
   * calling code matches that region, otherwise in international format. Example with default
   * region FR: "0612345678" with "FR" gives "06 12 34 56 78", and with "DE" gives "+33 6 12 34 56
   * 78". Null or "" input is returned as is, and a parse failure gives null.
   */
  public static String normalizePhoneNumber(String phoneNumber, String countryCode)
  {
    if (TextUtils.isEmpty(phoneNumber))
    {
      return phoneNumber;
    }

    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    String normalizePhoneNumber = null;
    Phonenumber.PhoneNumber number;
    try
    {
      number = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());

      if (!TextUtils.isEmpty(countryCode) && (phoneUtil.getCountryCodeForRegion(countryCode) == number.getCountryCode()))
      {
        normalizePhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
      }
      if (TextUtils.isEmpty(normalizePhoneNumber))
      {
        normalizePhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, "isMobilePhoneNumber: ", e);
    }

    return normalizePhoneNumber;
  }

  /**
   * Get the phone number from line 1
   * This phone number is provided by the operator
   *
   * @param context
   * @return
   */
  public static String getPhoneNumber(Context context)
  {
    Log.d(TAG, "getPhoneNumber: context=" + context);
    // Needs the phone-state permission through hasPhoneInfoPermission; without it, or with a null
    // context, the result is null. Normalizing against the default locale's region gives national
    // format for domestic numbers, and any empty result becomes null.
    if (context != null && PermissionsUtils.hasPhoneInfoPermission(context))
    {
      TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      String phoneNumber = tMgr.getLine1Number();
      if (!TextUtils.isEmpty(phoneNumber))
      {
        phoneNumber = normalizePhoneNumber(phoneNumber, Locale.getDefault().getCountry());
      }

      return !TextUtils.isEmpty(phoneNumber) ? phoneNumber : null;
    }
    else
    {
      return null;
    }
  }

  /**
   * Check if a "phone" url is a ussd code
   * 
   *  ussd code starts with # or *
   *  
   * @param url
   * @return true if url string is an ussd code
   */
  public static boolean isUssdCode(String url)
  {
    return (url != null && url.length() >= 1 && (url.charAt(0) == '*' || url.charAt(0) == '#'));
  }

  /**
   * Encode ussd source so the RFC3986 is respected
   * STAR is not escaped
   * HASH is escaped to %23
   * 
   * @param ussdSource
   *            "*123#"
   * @return
   */
  public static Uri encodeUssdCode(String ussdSource)
  {
     // let's escape '#' so the Uri.parse() function can parse correctly
     String codeUssdNormalized = "";
     // The tel: prefix is added only when missing. '#' becomes %23 because an unescaped '#' would
     // start a URI fragment and cut the code short, so "*123#" gives tel:*123%23.
     if (!ussdSource.startsWith("tel:"))
     {
       codeUssdNormalized += "tel:";
     }
     for (char c : ussdSource.toCharArray())
     {
       if (c == '#')
       {
         codeUssdNormalized += Uri.encode("#");
       }
       else
       {
         codeUssdNormalized += c;
       }
     }
     return Uri.parse(codeUssdNormalized);
  }

  /**
   * get the IMEIs
   * @param context
   * @return a list containing the IMEIs
   * @deprecated use {@link DeviceUtils#getImeis(Context)} instead
   */
  @Deprecated
  public static List<String> getImeis(Context context)
  {
      return DeviceUtils.Companion.getImeis(context);
  }

  /**
   * get the first IMEI
   * @param context
   * @return the first IMEI
   * @deprecated use {@link DeviceUtils#getFirstImei(Context)} instead
   */
  @Deprecated
  public static String getFirstImei(Context context)
  {
      return DeviceUtils.Companion.getFirstImei(context);
  }

  /**
   * Check if this application id is the default dialer
   * @param context A non null context
   * @param applicationId The package name of the application to check as default dialer
   * @return True if this application id is the app is the default dialer (or if API < 23), otherwise false
   */
  public static Boolean isDefaultDialer(Context context, String applicationId) {
    // Default Dialer handles only on API 23 (M)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Below API 23 there is no default dialer role, so every application id is reported as the
      // default.
      return true;
    }
    // A null default dialer package compares unequal, giving false.
    return applicationId.equals(((TelecomManager)context.getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage());
  }

  /**
   * Launch the system popup to change the default dialer (nothing happens below API 23).
   * The result is delivered to the activity with the given request code.
   * Any failure while launching is logged and reported.
   *
   * @param activity The context to use for popup launch
   * @param requestCode The request code to get the callback
   * @param applicationId The package name of the application to propose as default dialer if required
   */
  public static void launchChangeDefaultDialerSystemPopup(Activity activity, int requestCode, String applicationId) {
    // Default Dialer handles only on API 23 (M)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    final Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
    intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, applicationId);
    // Let's start the activity ...
    try {
      activity.startActivityForResult(intent, requestCode);
    } catch (Exception e) {
      // Launch failures are reported and logged, not thrown; in that case no result callback
      // arrives.
      AnalyticsManager2.Companion.logException(e);
      GeLog.e("TelephonyUtils", "launchChangeDefaultDialerSystemPopup: ", e);
    }
  }

  /**
   * We use operator name or str MCC MNC to check current operator
   * @return current Operator
   */
  public static boolean isSfrOperator(Context context) {
    boolean result;

    TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

    // Either check alone makes the result true. The operator code is not consulted when the name
    // check already matched.
    result = Constants2.Telephony.SFR_SIM_OPERATOR_NAME.equals(telephonyManager.getSimOperatorName());

    result = result || Constants2.Telephony.SFR_SIM_OPERATOR.equals(telephonyManager.getSimOperator());

    return result;
  }

}
