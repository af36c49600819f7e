/*
 * Keeps rules sorted by ascending settings priority, creating the list only on the first add.
 * merge routes every incoming rule through addRule, so order holds.
 */
package com.melnoto.sdk.rules

import java.util.LinkedList

internal class RuleList {
    private var rules  : LinkedList<Rule>? = null
    // Keeps the list ordered: a rule goes before the first one with a higher priority.
    fun addRule(rule: Rule) {
        if(rules == null)
            rules = LinkedList()
        rules?.apply {
                val i = listIterator()
                while (i.hasNext()) {
                    val loc = i.nextIndex()
                    val node = i.next()
                    // Strict greater-than puts ties after existing rules: priorities 1,3 plus a
                    // new 3 gives 1,3,3(new). A null settings on either rule throws.
                    if(node.settings!!.priority > rule.settings!!.priority) {
                        add(loc, rule)
                        return
                    }
                }
                // Reached when no rule outranks the new one, including an empty list.
                add(rule)
            }
    }
    override fun toString(): String {
        rules?.let {
            return rules?.run { StringBuilder().run {
                    it.forEach {
                        append(it.toString())
                        append('\n')
                    }
                    toString()
                } } ?: ""
        }
        // A list that was never filled prints as an empty string.
        return ""
    }
    fun merge(ruleList: RuleList) {
        ruleList.rules?.let {
            if(rules == null)
                rules = LinkedList()
            rules?.apply {
                ruleList.rules?.forEach {
                    addRule(it)
                }
            }
        }
    }
}
