/*
 * Extends DataElement with a url name and a brand-qualified full url, both looked up through
 * UrlTranslationCache. The typed getters catch any exception and fall back to parsing the raw
 * value's text or to a default.
 */
package app.core;

import com.mivanix.datlib.DataElement;

public final class UrlDataElement extends DataElement {
  private String fullUrl = "";
  private String elementUrl;

  public final String getStringValue() {
    try {
      String value = super.getValueAsString();
      // a missing value falls back to the empty string
      return value == null ? "" : value;
    } catch (Exception e) {
      return "";
    }
  }

  public final void setElementUrl(String elementUrl) {
    this.elementUrl = elementUrl;
  }

  public final String getFullUrl() {
    return this.fullUrl;
  }

  public final String getElementUrl() {
    return this.elementUrl;
  }

  public UrlDataElement(int brandid, int url, Object value, int type, int state, String msg) {
    // Precision is fixed at 5. The url name comes from the numeric url, and fullUrl comes from the
    // brand id and url.
    super(url, 5, value, type, state, msg);
    String text = UrlTranslationCache.getInstance().getUrlName(url);
    this.elementUrl = text;
    text = UrlTranslationCache.getTranslationKey(brandid, url);
    this.fullUrl = text;
  }

  public UrlDataElement(String brandString, String url, Object value, int type, int state, String msg) {
    // The string url is mapped to its numeric id for the superclass, and fullUrl combines the
    // brand and url strings.
    super(UrlTranslationCache.getInstance().getUrlId(url), 5, value, type, state, msg);
    this.elementUrl = url;
    String text = UrlTranslationCache.combineKey(brandString, url);
    this.fullUrl = text;
  }

  public UrlDataElement(int brandid, DataElement e) {
    // Copies every field of e, including its own precision, then derives both url strings from e's
    // numeric url.
    super(e.getUrl(), e.getPrecision(), e.getValue(), e.getType(), e.getState(), e.getMsg());
    String text = UrlTranslationCache.getInstance().getUrlName(e.getUrl());
    this.elementUrl = text;
    text = UrlTranslationCache.getTranslationKey(brandid, e.getUrl());
    this.fullUrl = text;
  }

  public final boolean getBooleanValue() {
    try {
      Boolean value = super.getValueAsBoolean();
      // Unboxing a null Boolean throws here. The catch then parses the text "null", which gives
      // false.
      return value;
    } catch (Exception e) {
      try {
        // parseBoolean yields true only for the text true in any letter case, so "TRUE" gives true
        // and "1" gives false.
        return Boolean.parseBoolean("" + super.getValue());
      } catch (Exception parseError) {
        return false;
      }
    }
  }

  public final double getDoubleValue() {
    try {
      double value = super.getValueAsDouble().doubleValue();
      return value;
    } catch (Exception e) {
      try {
        // Parses the raw value's text, so "12.5" gives 12.5. Unparseable text or a null value,
        // which becomes "null", gives 0.0.
        return Double.parseDouble("" + super.getValue());
      } catch (Exception parseError) {
        return 0.0D;
      }
    }
  }
}
