package android.core;

import java.util.List;

public abstract class SharedList {
   public static final CountryRegistry registry = new CountryRegistry(null);
   public static List items;
   /** The list's holder as the country dialog (ChoiceDialogFragment) reaches it: the registry that fills the list. */
   public static final CountryRegistry instance = registry;

   public static final List getItems() {
      return items;
   }

   public static final void setItems(List items) {
      SharedList.items = items;
   }
}
