/*
 * Bean for one reference object that HMData lists and Jackson serializes through its getters.
 * HMBuffer builds one per error: an area drawn behind the series, spanning the two timestamps held
 * in low and high. The no-argument constructor gives an empty area placed at the back.
 */
package oracle.cluster.consoleapps.watcher;

public class HMDataROItem {

   /**
    * Allowed values for m_type and m_location; the setters do not check them.
    */
   public static final String LINE_TYPE = "line";
   public static final String AREA_TYPE = "area";
   public static final String BACK_LOCATION = "back";
   public static final String FRONT_LOCATION = "front";

   /**
    * Name label; HMBuffer sets it to RO_ plus an index.
    */
   private String m_text;
   private String m_type; // line or area
   private String m_low; // Lower bound value.
   private String m_high; // Higher bound value.
   private String m_color; // Color.
   /**
    * Kept as a string; HMBuffer passes an empty one.
    */
   private String m_displayInLegend;
   private String m_location; // In front of data series, or back.
   /**
    * Text whose newlines HMBuffer.addError has already turned into backslash and n.
    */
   private String m_shortDesc;

   public HMDataROItem() {
      super();
      this.m_text = "";
      this.m_type = AREA_TYPE;
      this.m_low = "";
      this.m_high = "";
      this.m_color = "";
      this.m_displayInLegend = "";
      this.m_location = BACK_LOCATION;
      this.m_shortDesc = "";
   }

   /**
    * Stores each argument as given, with no checks; lowerBoundValue and highBoundValue become low
    * and high.
    */
   public HMDataROItem(String text, String type, String lowerBoundValue,
      String highBoundValue, String rgbColor, String showInLegend, String location,
      String shortDesc) {
      super();
      this.m_text = text;
      this.m_type = type;
      this.m_low = lowerBoundValue;
      this.m_high = highBoundValue;
      this.m_color = rgbColor;
      this.m_displayInLegend = showInLegend;
      this.m_location = location;
      this.m_shortDesc = shortDesc;
   }

   public String getText() {
      return m_text;
   }

   public void setText(String text) {
      this.m_text = text;
   }

   public String getType() {
      return m_type;
   }

   public void setType(String type) {
      this.m_type = type;
   }

   public String getLow() {
      return m_low;
   }

   public void setLow(String low) {
      this.m_low = low;
   }

   public String getHigh() {
      return m_high;
   }

   public void setHigh(String high) {
      this.m_high = high;
   }

   public String getColor() {
      return m_color;
   }

   public void setColor(String color) {
      this.m_color = color;
   }

   public String getDisplayInLegend() {
      return m_displayInLegend;
   }

   public void setDisplayInLegend(String displayInLegend) {
      this.m_displayInLegend = displayInLegend;
   }

   public String getLocation() {
      return m_location;
   }

   public void setLocation(String location) {
      this.m_location = location;
   }

   public String getShortDesc() {
      return m_shortDesc;
   }

   public void setShortDesc(String shortDesc) {
      this.m_shortDesc = shortDesc;
   }

}
