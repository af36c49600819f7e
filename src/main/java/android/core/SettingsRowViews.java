/*
 * Groups the widgets of one settings row: a TableRow and a LinearLayout, a hint TextView, four
 * EditTexts and three CheckBoxes. The class creates no views itself. Each field starts null until
 * a caller stores a widget, and each getter returns whatever was last stored, including null.
 */
package android.core;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public final class SettingsRowViews {
    public final EditText getNameEdit() {
        return this.nameEdit;
    }

    public final void setNameEdit(EditText nameEdit) {
        this.nameEdit = nameEdit;
    }

    public final EditText getDefaultEdit() {
        return this.defaultEdit;
    }

    public final void setDefaultEdit(EditText defaultEdit) {
        this.defaultEdit = defaultEdit;
    }

    public final LinearLayout getRowLayout() {
        return this.rowLayout;
    }

    public final void setRowLayout(LinearLayout rowLayout) {
        this.rowLayout = rowLayout;
    }

    public final EditText getMinEdit() {
        return this.minEdit;
    }

    public final void setMinEdit(EditText minEdit) {
        this.minEdit = minEdit;
    }

    public final CheckBox getMaxCheck() {
        return this.maxCheck;
    }

    public final void setMaxCheck(CheckBox maxCheck) {
        this.maxCheck = maxCheck;
    }

    public final TextView getHintView() {
        return this.hintView;
    }

    public final void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    public final void setVisibleCheck(CheckBox visibleCheck) {
        this.visibleCheck = visibleCheck;
    }

    public final CheckBox getVisibleCheck() {
        return this.visibleCheck;
    }

    public final TableRow getTableRow() {
        return this.tableRow;
    }

    public final void setTableRow(TableRow tableRow) {
        this.tableRow = tableRow;
    }

    public final EditText getValueEdit() {
        return this.valueEdit;
    }

    public final void setValueEdit(EditText valueEdit) {
        this.valueEdit = valueEdit;
    }

    public final void setEnabledCheck(CheckBox enabledCheck) {
        this.enabledCheck = enabledCheck;
    }

    public final CheckBox getEnabledCheck() {
        return this.enabledCheck;
    }

    /**
     * The fields are public and declared after the accessors. Reading a field directly and calling
     * its getter return the same reference, and a setter's write is seen by direct reads.
     */
    public EditText nameEdit;
    public EditText defaultEdit;
    public LinearLayout rowLayout;
    public EditText minEdit;
    /**
     * maxCheck is a CheckBox while minEdit is an EditText, so the minimum and maximum are held by
     * different widget types.
     */
    public CheckBox maxCheck;
    public TextView hintView;
    public CheckBox visibleCheck;
    public TableRow tableRow;
    public EditText valueEdit;
    public CheckBox enabledCheck;
}
