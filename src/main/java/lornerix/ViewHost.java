package lornerix;

import android.view.View;

/**
 * Rozhraní definující minimální metody pro získání view okna a
 * zjištění, jestli je okno zobrazeno.
 */
interface ViewHost {

   /**
    * Returns the view for the given identifier.
    */
   View findView(int id);

   boolean isAttached();

}
