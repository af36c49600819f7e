package android.core

import java.util.ResourceBundle
import lornerix.CalcConstant
import lornerix.ConstantGroup
import lornerix.Messages
import lornerix.PhysicalConstants

/**
 * The named constants the ADVANCED calculator offers, table by table: the physical constants the
 * BASIC calculator lists (lornerix.PhysicalConstants), each under its message key ("constant...",
 * the names ConstantNames knows) as its code, with its symbol, value, unit and its display name as
 * the description.
 */
object ConstantTable {
    private var tables: List<LiteralTable>? = null

    @JvmStatic
    @Synchronized
    fun getTables(): List<LiteralTable> {
        tables?.let { return it }
        // PhysicalConstants keeps the display names only; the codes are the message keys they came from.
        val bundle = ResourceBundle.getBundle("messages")
        val codes = HashMap<String, String>()
        for (key in bundle.keySet()) {
            if (key.startsWith("constant.") && !key.endsWith(".android")) codes.putIfAbsent(Messages.getMessage(key), key)
        }
        val built = ArrayList<LiteralTable>()
        for (group in PhysicalConstants.constantGroups) {
            group as ConstantGroup
            val rates = ArrayList<ConversionRate>()
            for (constant in group.constants) {
                constant as CalcConstant
                rates.add(ConversionRate(constant.symbol, codes[constant.name] ?: constant.name, constant.value, constant.unit, constant.name))
            }
            built.add(LiteralTable(group.name, rates))
        }
        tables = built
        return built
    }

    /** The constant whose code is [code], or null. */
    @JvmStatic
    fun find(code: String?): ConversionRate? {
        if (code == null) return null
        for (table in getTables()) {
            for (rate in table.rates) if (rate.code == code) return rate
        }
        return null
    }
}
