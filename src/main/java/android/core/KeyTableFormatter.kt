package android.core

class KeyTableFormatter(@JvmField val plain: Boolean) {
    companion object {
        private val markupFilter = TextMarkupFilter()
    }

    fun keyTableHelp(name: String): String {
        val scope = BaseController.getCurrent()!!.filter
        val sb = StringBuilder()
        val titleKey = "keyTable.$name.title"
        if (LocaleText.getInstance().hasKey(titleKey)) {
            val title = LocaleText.getInstance().format2(titleKey)
            sb.append("$title")
        }
        val descKey = "keyTable.$name.desc"
        if (LocaleText.getInstance().hasKey(descKey)) {
            val desc = LocaleText.getInstance().format2(descKey)
            sb.append("$desc")
        }
        val entries = KeyMapRegistry.getBySource(KeyTable.valueOf(name))
        for (entry in entries) {
            val code = entry.second
            if (code.scope != null && code.scope !== scope) continue
            val mc = entry.second.kind
            val ref = KeyMapRegistry.getTable(mc)
            val refName = if (ref != null) ref.name else mc!!.name
            sb.append("$refName><tab:25>${entry.first.text}")
        }
        return sb.toString()
    }

    fun expandKeyTableRefs(text: String): String {
        val sb = StringBuilder()
        var idx = 0
        while (idx != -1) {
            val start = text.indexOf("#key-table:", idx)
            if (start != -1) {
                val sep = start + "#key-table:".length
                val end = text.indexOf(Section.xorDecode(""), sep)
                val external = text.substring(sep, end)
                val expanded = keyTableHelp(external)
                sb.append(text.substring(idx, start))
                sb.append(expanded)
                idx = end + 1
            } else {
                sb.append(text.substring(idx))
                idx = start
            }
        }
        return sb.toString()
    }

    fun format(text: String): String {
        var text = text
        text = markupFilter.stripMarkedText(text, plain, LocaleRegistry.getScope() == DeviceType.DEFAULT)
        return expandKeyTableRefs(text)
    }
}
