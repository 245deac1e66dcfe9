/*
 * Named list of values, one per group of its HMDataItem, with NaN marking slots that have no data.
 */
package oracle.cluster.consoleapps.watcher;

import java.util.ArrayList;
import java.util.List;

public class HMDataSeries {

   private String m_name;
   /**
    * Returned directly by getItems, so HMBuffer appends to this list in place.
    */
   private List<Double> m_items;

   public HMDataSeries(String name) {
      this.m_name = name;
      this.m_items = new ArrayList<>();
   }

   public String getName() {
      return m_name;
   }

   public void setName(String name) {
      m_name = name;
   }

   public List<Double> getItems() {
      return m_items;
   }

   public void setItems(List<Double> items) {
      m_items = items;
   }
   
   @Override
   public String toString() {
      // Prints the name and items, for example PC = x, Items = [NaN, 1.5].
      return "PC = " + getName() + ", Items = " + m_items.toString();
   }

}
