package android.core;

import java.util.List;

public abstract class SharedList {
   public static final CountryRegistry registry = new CountryRegistry(null);
   public static List items;

   public static final List getItems() {
      return items;
   }

   public static final void setItems(List items) {
      SharedList.items = items;
   }
}
