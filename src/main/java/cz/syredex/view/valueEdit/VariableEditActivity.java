/*
 * Specializes the value editor for a named variable. It reads an index, name, type, a list of
 * Nodes and the current value from the launching Intent, builds the title from them, and on first
 * creation places a variable-specific fragment in the parent's container. The parent's onCreate
 * calls this override, so presenter setup, result handling and back handling are inherited
 * unchanged. NO_INDEX marks both a missing index and a missing type; only a supplied type makes
 * the fragment receive the type and the list.
 */
package cz.syredex.view.valueEdit;

import android.content.Intent;
import android.os.Bundle;

import android.core.LabelDecoder;
import android.core.PresenterProvider;
import android.core.TextFormatter;
import android.core.TitleDecoder;
import android.core.Node;
import android.core.VariableEditFragment;

import androidx.fragment.app.FragmentTransaction;

import cz.syredex.R;

import java.util.List;

public final class VariableEditActivity extends ValueEditActivity implements PresenterProvider {
    public static final int NO_INDEX = -1;

    public static final int INDEX_SET = 1;

    public static final String EXTRA_VARIABLE_NAME = "";
    public static final String EXTRA_VARIABLE_TYPE = "";
    public static final String EXTRA_VARIABLE_INDEX = "";
    public static final String EXTRA_VARIABLE_LIST = "";
    public static final String EXTRA_VARIABLE_VALUE = "";

    /**
     * Holds the index read from the Intent; it stays NO_INDEX until setupFragment runs or when the
     * Intent carries no index.
     */
    private int index = NO_INDEX;

    @Override
    public void setupFragment(Bundle bundle) {
        Intent intent = getIntent();
        index = intent.getIntExtra("", NO_INDEX);
        String variableName = intent.getStringExtra("");
        int type = intent.getIntExtra("", NO_INDEX);
        setTitle(buildVariableTitle(index, variableName, type));
        List<Node> list = (List<Node>) intent.getSerializableExtra("");

        setTitle(buildVariableTitle(index, variableName, type));

        // As in the parent, a restored state already contains the fragment, so only the title is
        // refreshed.
        if (bundle != null) {
            return;
        }

        VariableEditFragment variableFragment = VariableEditFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.value_edit_fragment, variableFragment);
        transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.commit();

        variableFragment.setIndex(index);
        variableFragment.setName(variableName);
        variableFragment.setValue((Node) intent.getSerializableExtra(""));
        // With the default type, neither the type nor the list is passed to the fragment.
        if (type != NO_INDEX) {
            variableFragment.setType(type);
            variableFragment.setValues(list);
        }
    }

    /**
     * With no index, the type alone picks the title: for example index NO_INDEX and type 2 gives
     * the TitleDecoder text, while type NO_INDEX gives the LabelDecoder text. With a real index,
     * the name checks run first and the type decides only after them.
     */
    private String buildVariableTitle(int index, String varName, int type) {
        if (index == NO_INDEX) {
            if (type != NO_INDEX) {
                return TextFormatter.format(TitleDecoder.decode(""), new Object[0]);
            } else {
                return TextFormatter.format(LabelDecoder.decode((Object) ""), new Object[0]);
            }
        }
        if (varName.equals("")) {
            return TextFormatter.format(TitleDecoder.decode(""), new Object[0]);
        }
        // Only names that TextFormatter flags as special are passed into the formatted title as an
        // argument.
        if (TextFormatter.isSpecialName(varName)) {
            return TextFormatter.format(LabelDecoder.decode((Object) ""), new Object[]{varName});
        }
        if (TextFormatter.isSpecialName(varName)){
            return TextFormatter.format(TitleDecoder.decode(""), new Object[]{varName});
        }
        if (type != NO_INDEX) {
            return TextFormatter.format(LabelDecoder.decode((Object) ""), new Object[0]);
        } else {
            return TextFormatter.format(TitleDecoder.decode(""), new Object[0]);
        }
    }

    /**
     * Tests an index against the NO_INDEX sentinel that marks an entry without a position.
     */
    public static boolean isUnset(int index) {
        return index == NO_INDEX;
    }
}
