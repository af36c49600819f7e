/*
 * Supplies a CUSTOM-mode menu provider whose state lives in the session's token table under its
 * name. Each query looks the ScreenState up again, through findEntry or the session directly, so
 * changes to the table show on the next call. Several answers fall back to true when no entry
 * exists. getMatchingSet flattens the entry's model grids into an ordered set of KeyCodes.
 */
package android.core

class SettingsImpl(name:String,enabled:Boolean):BaseMenuProvider() {
    var name:String?=name
    var enabled:Boolean?=enabled
    val source=CalcMode.CUSTOM
    /** The user's own layout ([ResultGridView]). */
    override val settings: CalcMode get() = source
    override val isSnapEnabled: Boolean get() = isEmpty()
    fun isEmpty():Boolean{
       // A missing entry under the name gives true; a null name throws here, while findEntry
       // returns null instead.
       return AppSettings2.session.tokens.getEntry(this.name!!)?.isDecimal() ?: true
   }
    override val isLocked: Boolean get() {
        return AppSettings2.session.tokens.getEntry(this.name!!)?.isVisible() ?: true
    }
    override fun getMatchingSet(modelFlag: Boolean, listFlag: Boolean): Set<KeyCode>?{
         val items=LinkedHashSet<KeyCode>()
         val entry=this.findEntry() ?: return null
         val model=entry.getModel(modelFlag,false) ?: return null
         // The model's validity decides whether each cell's second code is collected as well.
         val valid=model.isValid()
         val lists=model.getLists(listFlag)
         if(lists!=null) {
             addEntries(items, lists,model.getPrimaryCount(),model.getPrimarySize(),valid)
         }
         val activeLists=model.getActiveLists(listFlag)
         if(activeLists!=null){
             addEntries(items,activeLists,model.getSecondaryCount(),model.getSecondarySize(),valid)
         }
          return items
    }

    override fun setEnabled(modelFlag: Boolean): Boolean {
        // Throws when no entry exists; with an entry but no model it returns false.
        val entry = findEntry()!!
        val state = entry.getModel(modelFlag,false)
        return state?.isInverted() ?: false
    }

    fun addEntries(items: MutableSet<KeyCode>, lists: List<List<CalcMemory>>, primaryCount: Int, primarySize: Int, includeSecondary: Boolean) {
        // Reads a primaryCount by primarySize block from the start of each list; for example, a
        // count of 2 and a size of 3 visit six cells, and shorter lists throw
        // IndexOutOfBoundsException. The set drops repeated codes and keeps the order in which
        // they were first seen.
        for (i in 0 until primaryCount) {
            val subList = lists[i]
            for (j in 0 until primarySize) {
                val entry = subList[j]
                if (entry.getFirst() != null) {
                    items.add(entry.getFirst()!!)
                }
                if (includeSecondary && entry.getSecond() != null) {
                    items.add(entry.getSecond()!!)
                }
            }
        }
    }

    override fun isEnabled(): Boolean {
       return enabled!!
    }
    fun findEntry():ScreenState? {
        val settings = AppSettings2.session
        if(this.name!=null) {
            return settings.tokens.getEntry(this.name!!)
        }
        return null
    }
    override val isFlagSet get()=true
    override val isAvailable get()=true
    override val isActive get()=true
    override val isReady get()=true
}

