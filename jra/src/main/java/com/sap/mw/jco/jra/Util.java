package com.sap.mw.jco.jra;

import java.util.Properties;

/**
 * The class is only internal JCO class, not for external useing.
 */
class Util
{
  /**
   * Returns a clone of the properties with the password property replaced
   * with the "****" string. Returns null if the argument is null.
   *
   * @param   prop  the original pproperties
   * @return  A modified clone.
   */
  protected static Properties hidePassword(Properties prop)
  {
    if (prop == null) {
      return prop;
    }

    // The clone is the one modified, so the caller's properties keep the real password.
    Properties p = (Properties)prop.clone();          
    
    if (p.containsKey("jco.client.passwd")) {
      // Only this key is masked, and only when present; no key is added.
      p.setProperty("jco.client.passwd", "****");
    }
    
    return p;
  }

  /**
   * Compare two rfcversions. The values have the form
   * xx.xx.xx.xx where each part is a decimal number.
   * A null or empty version is treated like 0.
   * <ul>
   *   <li>1: version1 &gt version2</li>
   *   <li>0: version1 == version2</li>
   *   <li>-1: version1 &lt version2</li>
   * </ul>
   * If the version is incorrect, the exception will be thrown
   * @param version1, version2
   * @return 1, 0 or -1
   */
  protected static int compareVersions(String version1, String version2)
    throws NumberFormatException
  {
    // the empty version is like 0
    if(version1 == null)
    {
      if(version2 == null) return 0;
      if(version2.length() == 0) return -1;
      if(version2.equals("0")) return -1;
      version1 = "0";
    }  
    if(version2 == null)
    {
      if(version1.length() == 0) return 1;
      if(version1.equals("0")) return 1;
      version2 = "0";
    }
    if(version1.length() == 0)
    {
      if(version2.length() == 0) return 0;
      if(version2.equals("0")) return -1;
      version1 = "0";
    }
    if(version2.length() == 0)
    {
      if(version1.equals("0")) return  1;
      version2 = "0";
    }
    // Parts are compared as integers, so "1.10" beats "1.9". A non-numeric or empty part, as in
    // "1..2", throws NumberFormatException.
    int s1=0, e1=-1, s2=0, e2=-1, v1=0, v2=0;
    do {
      s1 = e1 + 1;
      s2 = e2 + 1;
      e1 = version1.indexOf('.', s1);
      e2 = version2.indexOf('.', s2);
      if (e1 == -1) e1 = version1.length();
      if (e2 == -1) e2 = version2.length();
      v1 = Integer.parseInt(version1.substring(s1, e1));
      v2 = Integer.parseInt(version2.substring(s2, e2));
      if (v1 > v2) return 1;
      if (v1 < v2) return -1;
    } while(e1 < version1.length() && e2 < version2.length());
    if(e1 == version1.length() && e2 == version2.length()) return 0;
    // With an equal prefix, the version with more parts is larger: "1.2" against "1.2.0" returns
    // -1.
    if(e1 == version1.length()) return -1;
    return 1;
  }

  private static String getString(String source, String tag) {
  
    // Expects "<tag>value</tag>": the +1 skips '>' and the -1 backs over '<'. For "<a>x</a>" and
    // tag "a", begin is 3 and end is 4, giving "x".
    int begin = source.indexOf(tag) + (tag.length() + 1);
    int end   = source.indexOf("/"+tag) - 1;
    String value = source.substring(begin, end);
    return value;
  }

  private static String setString(String source, String tag, String value) {
  
    int begin = source.indexOf(tag) + (tag.length() + 1);
    int end   = source.indexOf("/"+tag) - 1;
    String first = source.substring(0, begin);
    String last  = source.substring(end);
    String output = first + value + last;
    return output;
  }

  protected static String exchangeStrings(String source, String tag1, String tag2)
  {
    // Both values are read before either is replaced, so the swap uses the original values. The
    // second setString finds its positions again in the updated string: "<a>1</a><b>22</b>"
    // becomes "<a>22</a><b>1</b>".
    String firstValue = getString(source, tag1);
    String secondValue = getString(source, tag2);
    
    String output = setString(source, tag1, secondValue);    
    output = setString(output, tag2, firstValue);    
    return output;
  }

}
