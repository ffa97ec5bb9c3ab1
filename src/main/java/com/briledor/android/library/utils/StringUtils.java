package com.briledor.android.library.utils;

import android.text.TextUtils;

import java.text.Normalizer;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{

  /**
   * Remove all non-ASCII characters
   *
   * @param input
   * @return
   */
  @Deprecated
  public static String normalize(String input)
  {
    // Null and "" come back unchanged.
    if (TextUtils.isEmpty(input))
    {
      return input;
    }

    char[] output = new char[input.length()];
    // NFD splits accented letters into a base letter plus combining marks. Only chars up to U+007F
    // are kept, so "é" becomes "e" and non-Latin letters vanish.
    String normOutput = Normalizer.normalize(input, Normalizer.Form.NFD);
    int outputLength = 0;
    for (int index = 0, len = normOutput.length(); index < len; ++index)
    {
      char c = normOutput.charAt(index);
      if (c <= '\u007F')
      {
        output[outputLength++] = c;
      }
    }

    return new String(output).trim();
  }

  /**
   * Takes the first letter of each of the first two space-separated words. "foo bar baz" gives
   * "fb", "foo" gives "f", and null, "" or only spaces give null.
   */
  public static String getInitial(String name)
  {
    if (TextUtils.isEmpty(name))
    {
      return null;
    }
    StringTokenizer tokenizer = new StringTokenizer(name, " ");

    if (tokenizer.countTokens() >= 2)
    {
      return tokenizer.nextToken().substring(0, 1) + tokenizer.nextToken().substring(0, 1);
    }
    else if (tokenizer.hasMoreTokens())
    {
      return tokenizer.nextToken().substring(0, 1);
    }
    return null;
  }

  public static boolean same(String object, String other)
  {
    return ObjectUtils.same(object, other);
  }

  /**
   * Get digits only from a string
   * True case : 0123 => 0123 "qsdf" => ""
   * 
   * @param string
   * @return
   */
  public static String getDigitsOnly(String string)
  {
    // Keeps ASCII digits only: "+33 (0)1" gives "3301".
    Pattern pattern = Pattern.compile("[^0-9]");
    Matcher matcher = pattern.matcher(string);
    return matcher.replaceAll("");
  }

  public static String capitalizeWords(String phrase)
  {
    try
    {
      // "hello world" gives "Hello World". Any exception, such as a null phrase or the empty word
      // produced by two adjacent spaces, returns the phrase unchanged.
      String[] words = phrase.split("\\s");
      String result = "";
      for(String w:words){
          result += w.substring(0,1).toUpperCase() +
           w.substring(1) + " ";
      }
      phrase = result.trim();
    }
    catch (Exception e)
    {
    }
    return phrase;
  }
}
