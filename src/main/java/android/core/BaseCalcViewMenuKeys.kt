package android.core

import android.view.View

// The keys the main menu's pop-ups hang from: each menu opens under the key whose operator opens it
// (the editor screen hands these operators to MainMenuPresenter). The context, appearance, text and
// style menus have no key of their own; they open over the keypad itself.
val BaseCalcView.mainMenuButton: View? get() = getSlotView(Operator.MENU)
val BaseCalcView.memoryButton: View? get() = getSlotView(Operator.MEMORY)
val BaseCalcView.toolsButton: View? get() = getSlotView(Operator.TOOLS)
val BaseCalcView.selectionButton: View? get() = getSlotView(Operator.SELECTION)
val BaseCalcView.displayButton: View? get() = getSlotView(Operator.DISPLAY)
val BaseCalcView.viewButton: View? get() = getSlotView(Operator.VIEW)
val BaseCalcView.layoutButton: View? get() = getSlotView(Operator.LAYOUT)
val BaseCalcView.formulaButton: View? get() = getSlotView(Operator.FORMULA)
val BaseCalcView.advancedButton: View? get() = getSlotView(Operator.ADVANCED)
val BaseCalcView.formatButton: View? get() = getSlotView(Operator.FORMAT)
val BaseCalcView.helpButton: View? get() = getSlotView(Operator.HELP)
val BaseCalcView.extraButton: View? get() = getSlotView(Operator.EXTRA)
val BaseCalcView.itemGroupsButton: View? get() = getSlotView(Operator.ITEM_GROUPS)
val BaseCalcView.historyButton: View? get() = getSlotView(Operator.HISTORY)
val BaseCalcView.contextMenuButton: View? get() = this
val BaseCalcView.appearanceButton: View? get() = this
val BaseCalcView.textListButton: View? get() = this
val BaseCalcView.styleButton: View? get() = this
