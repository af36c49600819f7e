/*
 * Holds four two-level grids of CellValue: primary, secondary and an alternate of each. Row and
 * column bounds, flags and an inverted switch steer which grid a lookup reads. normalize pads the
 * grids to those bounds, and countMatchesIn then scans the alternate grid first when active is set
 * and falls back to the main grid. writeTo and readFrom stream the scalar fields and then the
 * grids in one fixed order, and copy produces a deep copy. isUnset, validateAll and
 * hasNonEmptyText inspect cell contents without changing them.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class ExpressionGroups {
    /**
     * primaryCount and primarySize bound both main grids (primaryLists and secondaryLists), while
     * secondaryCount and secondarySize bound the two alternate grids; normalize and countMatchesIn
     * both rely on this pairing.
     */
    private var primaryCount: Int = 0
    private var primarySize: Int = 0
    /**
     * When false, getActiveLists returns null and countMatchesIn skips the alternate grids
     * entirely.
     */
    private var active: Boolean = false
    private var secondaryCount: Int = 0
    private var secondarySize: Int = 0
    /**
     * Gates whether countMatches also compares each cell's second value.
     */
    private var valid: Boolean = false
    /**
     * Only affects requests for the non-primary side: while false, getLists and getActiveLists
     * hand back the primary grid even when the secondary one is asked for.
     */
    private var inverted: Boolean = false

    /**
     * Outer list is rows and inner list is cells; null means no grid, which readLists produces for
     * a stored row count of zero.
     */
    private var primaryLists: MutableList<MutableList<CellValue>>? = null
    private var secondaryLists: MutableList<MutableList<CellValue>>? = null
    private var altPrimaryLists: MutableList<MutableList<CellValue>>? = null
    private var altSecondaryLists: MutableList<MutableList<CellValue>>? = null

    init {
        resetDefaults()
    }

    fun getPrimaryCount(): Int = this.primaryCount

    fun setPrimaryCount(primaryCount: Int) {
        this.primaryCount = primaryCount
    }

    /**
     * Sets the main bounds to 4×5 and the alternate bounds to 5×6, sets active and valid, and
     * replaces all four grids with new empty lists; inverted keeps whatever value it had.
     */
    fun resetDefaults() {
        this.active = true
        this.valid = true
        this.primaryLists = ArrayList()
        this.secondaryLists = ArrayList()
        this.altPrimaryLists = ArrayList()
        this.altSecondaryLists = ArrayList()
        this.primaryCount = 4
        this.primarySize = 5
        this.secondaryCount = 5
        this.secondarySize = 6
    }

    /**
     * Example: getLists(false) with inverted false yields primaryLists, and only with inverted
     * true does it yield secondaryLists; getLists(true) yields primaryLists either way.
     */
    fun getLists(isPrimary: Boolean): MutableList<MutableList<CellValue>>? {
        return if (!isPrimary && !inverted) {
            this.primaryLists
        } else {
            if (isPrimary) {
                this.primaryLists
            } else {
                this.secondaryLists
            }
        }
    }

    /**
     * True for null, for an empty outer list and for grids whose every cell has both values null
     * or CellType.EMPTY; the scan stops at the first cell with either value set.
     */
    fun isUnset(lists: List<List<CellValue>>?): Boolean {
        if (lists == null) {
            return true
        }
        for (cellList in lists) {
            for (cell in cellList) {
                // Если хотя бы одно значение поля не null и не CellType.EMPTY, считаем список не пустым
                if (cell.first != null && cell.first != CellType.EMPTY) {
                    return false
                }
                if (cell.second != null && cell.second != CellType.EMPTY) {
                    return false
                }
            }
        }
        return true // Все списки состоят только из элементов с first и second, равными null или CellType.EMPTY
    }

    /**
     * Unlike getLists, this picks purely by its two arguments and ignores inverted and the active
     * field: active true chooses a main grid, false an alternate one.
     */
    fun selectList(active: Boolean, isPrimary: Boolean): MutableList<MutableList<CellValue>>? {
        return if (active) {
            if (isPrimary) this.primaryLists else this.secondaryLists
        } else {
            if (isPrimary) this.altPrimaryLists else this.altSecondaryLists
        }
    }

    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
    }

    fun isInverted(): Boolean {
        return inverted
    }

    /**
     * Follows the same inverted rule as getLists but over the alternate grids, and returns null
     * whenever active is false.
     */
    fun getActiveLists(isPrimary: Boolean): MutableList<MutableList<CellValue>>? {
        if (!active) {
            return null
        }
        return if (!isPrimary && !inverted) {
            this.altPrimaryLists
        } else {
            if (isPrimary) {
                this.altPrimaryLists
            } else {
                this.altSecondaryLists
            }
        }
    }

    /**
     * Looks only at the first row of the grid from getActiveLists and returns true at the first
     * cell whose second value renders to non-empty text in the app's current text format. An
     * inactive instance, a null grid or an empty grid gives false.
     */
    fun hasNonEmptyText(isPrimary: Boolean): Boolean {
        val lists: MutableList<MutableList<CellValue>>? = getActiveLists(isPrimary)

        if (lists == null || lists.isEmpty()) {
            return false
        }

        val list: MutableList<CellValue> = lists.get(0)

        for (cell in list) {
            if (cell.second != null && cell.second != CellType.EMPTY) {
                if (!cell.second!!.toText(AppSettings2.instance.getTextFormat()).isEmpty()) {
                    return true
                }
            }
        }

        return false
    }

    fun isActive(): Boolean {
        return active
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setValid(valid: Boolean) {
        this.valid = valid
    }

    fun isValid(): Boolean {
        return valid
    }

    /**
     * True only when all four grids pass isUnset, so null grids count as unset; the first grid
     * with content ends the check.
     */
    fun validateAll(): Boolean {
        if (!isUnset(this.primaryLists)) {
            return false
        }
        if (!isUnset(this.secondaryLists)) {
            return false
        }
        if (!isUnset(this.altPrimaryLists)) {
            return false
        }
        if (!isUnset(this.altSecondaryLists)) {
            return false
        }
        return true
    }

    fun getPrimaryLists(): MutableList<MutableList<CellValue>>? {
        return this.primaryLists
    }

    fun setPrimaryLists(primaryLists: MutableList<MutableList<CellValue>>?) {
        this.primaryLists = primaryLists
    }

    fun getCountFor(isPrimary: Boolean): Int {
        return if (isPrimary) this.primaryCount else this.secondaryCount
    }

    fun getSecondaryLists(): MutableList<MutableList<CellValue>>? {
        return this.secondaryLists
    }

    fun setSecondaryLists(secondaryLists: MutableList<MutableList<CellValue>>?) {
        this.secondaryLists = secondaryLists
    }

    fun setPrimarySize(primarySize: Int) {
        this.primarySize = primarySize
    }

    fun getPrimarySize(): Int {
        return primarySize
    }

    fun setSecondaryCount(secondaryCount: Int) {
        this.secondaryCount = secondaryCount
    }

    fun getSecondaryCount(): Int {
        return secondaryCount
    }

    fun sizeFor(isPrimary: Boolean): Int {
        return if (isPrimary) this.primarySize else this.secondarySize
    }

    fun getSecondarySize(): Int {
        return secondarySize
    }

    fun setSecondarySize(secondarySize: Int) {
        this.secondarySize = secondarySize
    }

    fun getAltPrimaryLists(): MutableList<MutableList<CellValue>>? {
        return this.altPrimaryLists
    }

    fun setAltPrimaryLists(altPrimaryLists: MutableList<MutableList<CellValue>>?) {
        this.altPrimaryLists = altPrimaryLists
    }

    fun getAltSecondaryLists(): MutableList<MutableList<CellValue>>? {
        return this.altSecondaryLists
    }

    fun setAltSecondaryLists(altSecondaryLists: MutableList<MutableList<CellValue>>?) {
        this.altSecondaryLists = altSecondaryLists
    }

    @Throws(IOException::class)
    fun readFrom(`is`: ObjectInputStream, version: Version) {
        this.primaryCount = `is`.readInt()
        this.primarySize = `is`.readInt()
        this.active = `is`.readBoolean()
        this.secondaryCount = `is`.readInt()
        this.secondarySize = `is`.readInt()
        this.valid = `is`.readBoolean()
        this.inverted = `is`.readBoolean()

        this.primaryLists = readLists(`is`, version)
        this.altPrimaryLists = readLists(`is`, version)
        this.secondaryLists = readLists(`is`, version)
        this.altSecondaryLists = readLists(`is`, version)
    }

    /**
     * The constructor's defaults are all overwritten, including inverted. Each grid is rebuilt
     * with CellValue.copy per cell, so edits to the copy's grids do not reach this instance.
     */
    fun copy(): ExpressionGroups {
        val copy = ExpressionGroups()
        copy.primaryCount = this.primaryCount
        copy.primarySize = this.primarySize
        copy.active = this.active
        copy.secondaryCount = this.secondaryCount
        copy.secondarySize = this.secondarySize
        copy.valid = this.valid
        copy.inverted = this.inverted

        copy.primaryLists = copyLists(this.primaryLists)
        copy.altPrimaryLists = copyLists(this.altPrimaryLists)
        copy.secondaryLists = copyLists(this.secondaryLists)
        copy.altSecondaryLists = copyLists(this.altSecondaryLists)

        return copy
    }

    @Throws(IOException::class)
    fun readLists(`is`: ObjectInputStream, version: Version): MutableList<MutableList<CellValue>>? {
        val listCount: Int = `is`.readInt()
        if (listCount == 0) {
            return null
        }
        val outer: MutableList<MutableList<CellValue>> = ArrayList()
        for (i in 0..<listCount) {
            val cellList: MutableList<CellValue> = ArrayList()
            outer.add(cellList)
            val inner: Int = `is`.readInt()
            for (j in 0..<inner) {
                val cell: CellValue = CellValue()
                cell.readFields(`is`, version)
                cellList.add(cell)
            }
        }

        return outer
    }

    /**
     * Grows the grid but never shrinks it: existing rows are first extended to innerCount, then
     * full new rows are appended until outerCount. Example: two rows of 3 cells padded to 4×5 gain
     * 2 cells each, plus two new rows of 5. Longer rows are kept as they are, and target must be
     * non-null.
     */
    fun padLists(target: MutableList<MutableList<CellValue>>?, outerCount: Int, innerCount: Int) {
        val list: MutableList<MutableList<CellValue>> = target!!
        val outerSize: Int = list.size

        for (i in 0..<outerSize) {
            val row: MutableList<CellValue> = list.get(i)
            for (j in row.size..<innerCount) {
                row.add(CellValue())
            }
        }

        for (i in list.size..<outerCount) {
            val newRow: MutableList<CellValue> = ArrayList()
            list.add(newRow)
            for (j in 0..<innerCount) {
                newRow.add(CellValue())
            }
        }
    }

    @Throws(IOException::class)
    fun writeTo(os: ObjectOutputStream) {
        os.writeInt(this.primaryCount)
        os.writeInt(this.primarySize)
        os.writeBoolean(this.active)
        os.writeInt(this.secondaryCount)
        os.writeInt(this.secondarySize)
        os.writeBoolean(this.valid)
        os.writeBoolean(this.inverted)

        writeLists(os, this.primaryLists)
        writeLists(os, this.altPrimaryLists)
        writeLists(os, this.secondaryLists)
        writeLists(os, this.altSecondaryLists)
    }

    @Throws(IOException::class)
    fun writeLists(os: ObjectOutputStream, lists: MutableList<MutableList<CellValue>>?) {
        // Writes 0 for both a null and an empty grid, which is why readLists cannot tell them
        // apart.
        val outerCount: Int = if (lists == null) 0 else lists.size
        os.writeInt(outerCount)

        if (outerCount == 0) {
            return
        }
        for (innerList in lists!!) {
            val innerCount: Int = innerList.size
            os.writeInt(innerCount)
            for (cell in innerList) {
                cell.writeFields(os)
            }
        }
    }

    fun copyLists(original: MutableList<MutableList<CellValue>>?): MutableList<MutableList<CellValue>>? {
        if (original == null) {
            return null
        }
        val copy: MutableList<MutableList<CellValue>> = ArrayList()
        for (originalList in original) {
            val newList: MutableList<CellValue> = ArrayList()
            for (originalCell in originalList) {
                newList.add(originalCell.copy())
            }
            copy.add(newList)
        }
        return copy
    }

    /**
     * Replaces null grids with empty lists and pads them: primaryLists and secondaryLists to
     * primaryCount×primarySize, the alternate grids to secondaryCount×secondarySize. These are the
     * bounds countMatchesIn reads with, so normalizing first keeps its get calls in range.
     */
    fun normalize() {
        if (primaryLists == null) {
            primaryLists = ArrayList()
        }
        padLists(primaryLists, primaryCount, primarySize)
        if (secondaryLists == null) {
            secondaryLists = ArrayList()
        }
        padLists(secondaryLists, primaryCount, primarySize)
        if (altPrimaryLists == null) {
            altPrimaryLists = ArrayList()
        }
        padLists(altPrimaryLists, secondaryCount, secondarySize)
        if (altSecondaryLists == null) {
            altSecondaryLists = ArrayList()
        }
        padLists(altSecondaryLists, secondaryCount, secondarySize)
    }

    /**
     * Scans row by row over rowCount×colCount cells and reports the first hit. It returns 1 when a
     * cell's first value equals matcher, and 2 when valid is set and its second value does, with
     * first checked before second within one cell; 0 means no hit. The grid must hold at least
     * that many rows and cells, or get throws IndexOutOfBoundsException.
     */
    fun countMatches(
        matcher: CellType,
        sourceLists: MutableList<MutableList<CellValue>>,
        rowCount: Int,
        colCount: Int
    ): Int {
        val matchSecond: Boolean = this.valid
        var i = 0
        while (i < rowCount) {
            val rowList: MutableList<CellValue> = sourceLists.get(i)
            var j = 0
            while (j < colCount) {
                val cell: CellValue = rowList.get(j)
                if (cell.first == matcher) {
                    return 1
                }
                if (matchSecond && cell.second == matcher) {
                    return 2
                }
                j++
            }
            i++
        }
        return 0
    }

    /**
     * True when the active grid of either side has rendered text in its first row.
     */
    fun hasAnyMatch(): Boolean {
        if (hasNonEmptyText(true)) {
            return true
        }

        return hasNonEmptyText(false)
    }

    /**
     * A null grid on the path taken throws NullPointerException at the !!. Example: active is set
     * and the alternate scan finds nothing (0), then the main scan hits a second value, giving 2.
     */
    fun countMatchesIn(matcher: CellType, primary: Boolean): Int {
        // Проверяем, есть ли нам вообще смысл правильно считать альтернативные списки
        if (this.active) {
            // Если да, то проверяем, есть ли результат там
            val matchesAlt: Int = countMatches(
                matcher,
                (if (primary) this.altPrimaryLists else this.altSecondaryLists)!!,
                this.secondaryCount,
                this.secondarySize
            )
            if (matchesAlt != 0) {
                // Если да - возвращаем
                return matchesAlt
            }
        }
        // Если нет - ищем в основном или не возвращаем ничего
        return countMatches(
            matcher,
            (if (primary) this.primaryLists else this.secondaryLists)!!,
            this.primaryCount,
            this.primarySize
        )
    }

    companion object {
        /** Writes whether [groups] is there, then the groups. */
        fun writeNullable(os: ObjectOutputStream, groups: ExpressionGroups?) {
            os.writeBoolean(groups != null)
            groups?.writeTo(os)
        }

        /** Reads what [writeNullable] wrote. */
        fun readNullable(`is`: ObjectInputStream, version: Version): ExpressionGroups? {
            if (!`is`.readBoolean()) return null
            val groups = ExpressionGroups()
            groups.readFrom(`is`, version)
            return groups
        }
    }
}
