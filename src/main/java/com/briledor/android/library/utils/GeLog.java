/*
 * Debug logging helpers that pass messages to Android's Log only while the compile-time flag LOG
 * is true, plus helpers that turn a Bundle or every row of a Cursor into log text. The varargs d
 * joins its arguments into one string and hands it to the String d.
 */
package com.briledor.android.library.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

public class GeLog
{
  /**
   * When this is false, every call guarded by it does nothing; extractBundle does not check it.
   */
  public final static boolean LOG = true;

  public static void d(String TAG, String msg)
  {
	if (LOG)
	{
      Log.d(TAG, msg);
	}
  }

  public static void d(String TAG, Object... args)
  {
    String msg = null;
    if (args != null)
    {
      if (args.length == 1)
      {
        msg = args[0].toString();
      }
      else if (args.length >= 2)
      {
        // The capacity is only a starting size, since the builder grows as needed. Each argument
        // is followed by a space, so d(TAG, "a", 1) logs "a 1 " with a trailing space.
        StringBuilder sb = new StringBuilder(args.length);
        for (int i = 0; i < args.length; i++)
        {
          sb.append(args[i]);
          sb.append(' ');
        }
        msg = sb.toString();
      }
    }
    // msg is declared String, so this call resolves to the String overload rather than calling
    // itself again.
    d(TAG, msg);
  }

  public static void e(String TAG, String msg, Throwable e)
  {
    if (LOG)
    {
      Log.e(TAG, msg, e);
    }
  }

  /**
   * Renders the bundle's entries as "{key=value, ...}" for a log line; a null bundle gives "null".
   */
  public static String extractBundle(Bundle bundle)
  {
    if (bundle == null)
    {
      return "null";
    }
    StringBuilder sb = new StringBuilder("{");
    for (String key : bundle.keySet())
    {
      // A length of 1 means only "{" is present, so the comma goes before each entry except the
      // first.
      if (sb.length() > 1)
      {
        sb.append(", ");
      }
      sb.append(key).append('=').append(bundle.get(key));
    }
    return sb.append('}').toString();
  }

  public static void cursor(String TAG, Cursor cursor)
  {
    if (LOG)
    {
      if (cursor == null)
      {
        GeLog.d(TAG, "cursor: NULL");
      }
      else if (cursor.getCount() == 0)
      {
        GeLog.d(TAG, "cursor: count=0");
      }
      else
      {
        // Walks every row from the first; afterward the cursor sits past the last row, so a caller
        // that reads it again must reposition it.
        cursor.moveToFirst();
        do
        {
          GeLog.d(TAG, "cursor: 0/" + cursor.getCount());
          for (String columnName : cursor.getColumnNames())
          {
            int columnIndex = cursor.getColumnIndex(columnName);
            // getType returns one of Cursor's FIELD_TYPE constants, which is logged as a number
            // before the value is read with the matching getter.
            int type = cursor.getType(columnIndex);
            Log.d(TAG, "cursor: column=" + columnName + " index=" + columnIndex + " type=" + type);
            if (type == Cursor.FIELD_TYPE_STRING)
            {
              Log.d(TAG, "cursor: column=" + columnName + " value=" + cursor.getString(cursor.getColumnIndex(columnName)));
            }
            else if (type == Cursor.FIELD_TYPE_INTEGER)
            {
              Log.d(TAG, "cursor: column=" + columnName + " value=" + cursor.getInt(cursor.getColumnIndex(columnName)));
            }
            else if (type == Cursor.FIELD_TYPE_FLOAT)
            {
              Log.d(TAG, "cursor: column=" + columnName + " value=" + cursor.getFloat(cursor.getColumnIndex(columnName)));
            }
            else if (type == Cursor.FIELD_TYPE_BLOB)
            {
              Log.d(TAG, "cursor: column=" + columnName + " value=" + cursor.getBlob(cursor.getColumnIndex(columnName)));
            }
            else if (type == Cursor.FIELD_TYPE_NULL)
            {
              Log.d(TAG, "cursor: column=" + columnName + " value=NULL");
            }
            else
            {
              Log.d(TAG, "cursor: column=" + columnName + " NO DATA");
            }
          }
          GeLog.d(TAG, "cursor: ----------------------------------");
        }
        while (cursor.moveToNext());
      }
    }
  }

}
