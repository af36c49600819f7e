/*
 * Holds a screen's title, subtitle, note, three flags and two expression histories, and picks
 * which history serves a form. Construction calls reset, so a fresh state has every flag true and
 * two new empty histories. writeState and readState share one field order with the note last. The
 * note is read only from streams whose major version is at least 61; otherwise it is derived from
 * the title.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

open class ScreenState {
    var title: String? = null
    var subtitle: String? = null
    var note: String? = null
        set(s) {
            field = s
        }

    private var isSelected = false
    var isLocked = false
    var isEditable = false

    var primaryHistory: ExpressionGroups? = null
        private set
    var secondaryHistory: ExpressionGroups? = null
        private set

    init {
        reset()
    }

    /**
     * A null title or the simpleScientific key gives an empty string, and the casioLike key gives
     * a fixed marked-up label. Any other title is cut to three characters, e.g. "Graphing" becomes
     * "Gra".
     */
    fun shortTitle(): String? {
        if (title == null)
            return ""

        if (title == "\$layout.simpleScientific.title")
            return ""
        else if (title == "\$layout.casioLike.title")
            return "<nar>Casio"
        else
            return title!!.take(3)
    }

    fun reset() {
        isSelected = true
        isLocked = true
        isEditable = true

        primaryHistory = ExpressionGroups()
        secondaryHistory = ExpressionGroups()
    }

    /**
     * Note and flags are ignored. A null history counts as valid, so a state with blank titles and
     * no histories is empty.
     */
    fun isEmpty(): Boolean = title?.isNotEmpty() != true &&
                subtitle?.isNotEmpty() != true &&
                primaryHistory?.let { it.validateAll() } != false &&
                secondaryHistory?.let { it.validateAll() } != false

    /**
     * Primary requests give null when unselected, else the primary history. Secondary requests
     * give null when unlocked or when editing an editable state. Otherwise they give the secondary
     * history if unselected or not editable, else the primary history. E.g. locked, selected,
     * editable and not editing yields the primary history.
     */
    fun selectHistory(primary: Boolean, editing: Boolean): ExpressionGroups? =
        if (primary && !isSelected)
            null
        else if (!primary && (!isLocked || editing && isEditable))
            null
        else if (!primary && (!isSelected || !isEditable))
            secondaryHistory
        else
            primaryHistory

    /** [selectHistory] as the layout providers and the layout view call it: the model of the layout's form. */
    fun getModel(primary: Boolean, editing: Boolean): ExpressionGroups? = selectHistory(primary, editing)

    /**
     * Same result as getModel under another name.
     */
    fun findModel(primary: Boolean, editing: Boolean): ExpressionGroups? = selectHistory(primary, editing)

    fun isVisible(): Boolean = isSelected

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    /**
     * The new instance's reset values are overwritten field by field. Histories go through their
     * own copy method rather than being assigned.
     */
    fun copy(): ScreenState = ScreenState().also {
        it.title = title
        it.subtitle = subtitle
        it.note = note

        it.isSelected = isSelected
        it.isLocked = isLocked
        it.isEditable = isEditable

        it.primaryHistory = primaryHistory?.copy()
        it.secondaryHistory = secondaryHistory?.copy()
    }

    /**
     * This order must match readState exactly. The note goes last so older streams, which end
     * after the histories, still read correctly.
     */
    @Throws(IOException::class)
    fun writeState(objectOutputStream: ObjectOutputStream) {
        AppContext.instance.writeNullableString(objectOutputStream, title)
        AppContext.instance.writeNullableString(objectOutputStream, subtitle)
        objectOutputStream.writeBoolean(isSelected)
        objectOutputStream.writeBoolean(isLocked)
        objectOutputStream.writeBoolean(isEditable)

        ExpressionGroups.writeNullable(objectOutputStream, primaryHistory)
        ExpressionGroups.writeNullable(objectOutputStream, secondaryHistory)
        AppContext.instance.writeNullableString(objectOutputStream, note)
    }

    @Throws(IOException::class)
    fun readState(objectInputStream: ObjectInputStream, options: StreamOptions) {
        title = AppContext.instance.readNullableString(objectInputStream)
        subtitle = AppContext.instance.readNullableString(objectInputStream)
        isSelected = objectInputStream.readBoolean()
        isLocked = objectInputStream.readBoolean()
        isEditable = objectInputStream.readBoolean()

        primaryHistory = ExpressionGroups.readNullable(objectInputStream, options)
        secondaryHistory = ExpressionGroups.readNullable(objectInputStream, options)

        // Older streams carry no note; derive it from the title
        if (options.isAtLeastMajor(61)) {
            note = AppContext.instance.readNullableString(objectInputStream)
        } else {
            note = shortTitle()
        }
    }

    /**
     * Both histories must be non-null, or this throws.
     */
    fun clearHistory() {
        primaryHistory!!.resetDefaults()
        secondaryHistory!!.resetDefaults()
    }

    companion object
}
