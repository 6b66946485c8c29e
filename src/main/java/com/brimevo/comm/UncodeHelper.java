package com.brimevo.comm;

public class UncodeHelper {
  //转为\\u转义形式
  public static String stringToUnicode(String str) {
    char[] utfBytes = str.toCharArray();
    String unicodeBytes = "";
    for (int i = 0; i < utfBytes.length; i++) {
      String hexB = Integer.toHexString(utfBytes[i]);
      unicodeBytes = unicodeBytes + "\\u" + hexB;
    }
    return unicodeBytes;
  }

  public static String unicodeToString(String str) {
    StringBuffer sb = new StringBuffer();
    String[] hex = str.split("\\\\u");
    char unicodeChar;
    for (int i = 1; i < hex.length; i++) {
      unicodeChar = (char) Integer.parseInt(hex[i], 16);
      sb.append(unicodeChar);
    }
    return sb.toString();
  }
}
