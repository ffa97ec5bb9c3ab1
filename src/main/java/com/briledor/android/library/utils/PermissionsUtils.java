package com.briledor.android.library.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.briledor.android.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions Utils utility class
 * 
 *
 * @deprecated use {@link PermissionsUtils2} instead
 */
@Deprecated
public final class PermissionsUtils
{
  /**
   * Read and write pairs below are checked together by the has...Permission helpers. Each pair
   * also maps to a single label in getPermsissionLabel.
   */
  public static final String CALL_LOGS_PERMISSION_1 = Manifest.permission.READ_CALL_LOG;
  public static final String CALL_LOGS_PERMISSION_2 = Manifest.permission.WRITE_CALL_LOG;
  public static final String CONTACTS_PERMISSION_1 = Manifest.permission.READ_CONTACTS;
  public static final String CONTACTS_PERMISSION_2 = Manifest.permission.WRITE_CONTACTS;
  public static final String PHONE_INFO_PERMISSION = Manifest.permission.READ_PHONE_STATE;
  public static final String SMS_PERMISSION = Manifest.permission.READ_SMS;
  public static final String POSITION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
  /**
   * DEVICE_INFO_PERMISSION holds CALL_PHONE, which is the "make phone calls and manage calls"
   * check used by hasDeviceInfoPermission.
   */
  public static final String DEVICE_INFO_PERMISSION = Manifest.permission.CALL_PHONE;
  public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
  public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  public static final String RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;

  private PermissionsUtils()
  {
    // Final
  }

  /**
   * Check that multiple permissions have been granted
   *
   * @param context The Context to use
   * @param permissions The permissions to check
   * @return True if all permissions have been granted, otherwise false
   */
  public static boolean checkPermissions(Context context, String... permissions){
    // Every check and request method in this class forwards unchanged to
    // PermissionsUtils2.Companion, so behavior changes belong there, not here.
    return PermissionsUtils2.Companion.checkPermissions(context, permissions);
  }

  /**
   * Check that a permission has been granted
   *
   * @param context The Context to use
   * @param permission The permission to check
   * @return True if this permission have been granted, otherwise false
   */
  public static boolean checkPermission(Context context, String permission){
    return PermissionsUtils2.Companion.checkPermission(context, permission);
  }

  /**
   * Check that if it's allowed to request this permission
   * This method is useful to check if we should display a warning, because the system never ask permissions for request on this
   *
   * @param context The Context to use
   * @param permission The permission to check request
   * @return True if it's allowed to request this permission, otherwise false
   */
  public static boolean canRequestPermission(Context context, String permission){
    return PermissionsUtils2.Companion.canRequestPermission(context, permission);
  }

  /**
   * Check that if it's allowed to request all this permissions
   * This method is useful to check if we should display a warning, because the system never ask permissions for request on this
   *
   * @param context The Context to use
   * @param permissions The permissions to check
   * @return True if it's allowed to request this permission, otherwise false
   */
  public static boolean canRequestPermissions(Context context, String... permissions){
    return PermissionsUtils2.Companion.canRequestPermissions(context, permissions);
  }

  /**
   * Request some permissions from a {@link Fragment}
   *
   * @param fragment The Fragment to use
   * @param requestCode The Fragment request code
   * @param permissions The permissions to request
   */
  public static void requestPermissions(Fragment fragment, int requestCode, String... permissions){
    PermissionsUtils2.Companion.requestPermissions(fragment, requestCode, permissions);
  }

  /**
   * Request some permissions from a {@link Activity}
   *
   * @param activity The Activity to use
   * @param requestCode The Activity request code
   * @param permissions The permissions to request
   */
  public static void requestPermissions(Activity activity, int requestCode, String... permissions){
    PermissionsUtils2.Companion.requestPermissions(activity, requestCode, permissions);
  }

  public static boolean hasCallLogsPermission(Context context)
  {
    // True only when both the read and write call log permissions are granted; either one alone
    // gives false.
    return checkPermissions(context, CALL_LOGS_PERMISSION_1, CALL_LOGS_PERMISSION_2);
  }

  public static boolean hasContactsPermission(Context context)
  {
    // True only when both the read and write contacts permissions are granted; either one alone
    // gives false.
    return checkPermissions(context, CONTACTS_PERMISSION_1, CONTACTS_PERMISSION_2);
  }

  /**
   * Check if permission "Can make phone calls and manage calls"
   */
  public static boolean hasDeviceInfoPermission(Context context)
  {
    return checkPermission(context, DEVICE_INFO_PERMISSION);
  }

  public static boolean hasPhoneInfoPermission(Context context)
  {
    return checkPermission(context, PHONE_INFO_PERMISSION);
  }

  public static boolean hasSmsPermission(Context context)
  {
    return checkPermission(context, SMS_PERMISSION);
  }

  public static boolean hasPositionPermission(Context context)
  {
    return checkPermission(context, POSITION_PERMISSION);
  }

  public static boolean hasCameraPermission(Context context)
  {
    return checkPermission(context, CAMERA_PERMISSION);
  }

  public static boolean hasStoragePermission(Context context)
  {
    return checkPermission(context, STORAGE_PERMISSION);
  }

  /**
   * Check if the permissions were granted
   *
   * @param context A valid context
   * @param permissions list of permissions to check
   * @return true for succes, false for any error
   */
  public static boolean hasPermissions(Context context, String... permissions){
    return PermissionsUtils2.Companion.hasPermissions(context, permissions);
  }

  /**
   * Always returns a new mutable list. Null or empty input gives an empty list, never null, and
   * duplicates are kept in their given order.
   */
  public static List<String> getPermissionsAsList(String... permissions)
  {
    List<String> list = new ArrayList<String>();
    if (permissions != null && permissions.length > 0)
    {
      for (String permission : permissions)
      {
        list.add(permission);
      }
    }
    return list;
  }

  /**
   * Maps a permission to its user-facing label. Empty input returns null. Any permission not
   * listed below, such as PHONE_INFO_PERMISSION, also returns null, so callers must handle null.
   */
  public static String getPermsissionLabel(Context context, String permission)
  {
    if (TextUtils.isEmpty(permission))
    {
      return null;
    }
    // The read and write variants share one label.
    if (permission.equals(CALL_LOGS_PERMISSION_1) || permission.equals(CALL_LOGS_PERMISSION_2))
    {
      return context.getString(R.string.ask_permissions_call_logs_permission);
    }
    if (permission.equals(CONTACTS_PERMISSION_1) || permission.equals(CONTACTS_PERMISSION_2))
    {
      return context.getString(R.string.ask_permissions_contact_permission);
    }
    else if (permission.equals(DEVICE_INFO_PERMISSION))
    {
      return context.getString(R.string.ask_permissions_device_info_permission);
    }
    else if (permission.equals(POSITION_PERMISSION))
    {
      return context.getString(R.string.ask_permissions_position_permission);
    }
    else if (permission.equals(SMS_PERMISSION))
    {
      return context.getString(R.string.ask_permissions_sms_permission);
    }
    else if (permission.equals(CAMERA_PERMISSION))
    {
      return context.getString(R.string.ask_permissions_camera_permission);
    }
    else if (permission.equals(STORAGE_PERMISSION))
    {
      return context.getString(R.string.ask_permissions_storage_permission);
    }
    else if (permission.equals(RECORD_AUDIO_PERMISSION))
    {
      return context.getString(R.string.ask_permissions_audio_record_permission);
    }
    return null;
  }
}
