/*
 * Null-safe equality: two nulls match, one null does not, and otherwise equals decides. Lists
 * match when both are null, or when they have equal size and same holds at every index in order.
 */
package com.briledor.android.library.utils;

import java.util.List;

public class ObjectUtils
{
  public static boolean same(Object object, Object other)
  {
    if (object == null && other == null)
      return true;

    if (object == null || other == null)
      return false;

    return object.equals(other);
  }

  public static boolean sameLists(List<?> object, List<?> other)
  {
    if (object == null && other == null)
      return true;

    if (object == null || other == null)
      return false;

    if (object.size() != other.size())
       return false;

    for (int i = 0; i < object.size(); i++)
       if (!same(object.get(i), other.get(i)))
         return false;

    return true;
  }
}
