package com.briledor.android.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;

public class UriUtils
{

  /**
   * Check if Uri instance is empty or "".
   * 
   * @param uri
   * @return true if empty
   */
  public static boolean isEmpty(Uri uri)
  {
    // Null, or a Uri whose string form is empty, counts as empty.
    if (uri == null)
    {
      return true;
    }

    String uriString = uri.toString();

    return TextUtils.isEmpty(uriString);
  }

  /**
   * Check if the two {@link Uri} equals
   *
   * Takes into account eventually nulls values.
   *
   * @param source
   * @param destination
   * @return true if same
   */
  public static boolean isEquals(Uri source, Uri destination)
  {
    return ObjectUtils.same(source, destination);
  }

  /**
   * Check if the uri can be opened with {@link ContentResolver#openInputStream(Uri)}
   * 
   * @param context
   * @param data
   * @return true if uri is open-able
   *
   */
  public static boolean isOpenable(Context context, Uri data)
  {
    // Opens a stream and closes it at once. Any exception, including one from a null context or
    // uri, gives false. A null stream still counts as openable.
    try
    {
      ContentResolver contentResolver = context.getContentResolver();
      InputStream fileInputStream = contentResolver.openInputStream(data);
      if (fileInputStream != null)
        fileInputStream.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

}
