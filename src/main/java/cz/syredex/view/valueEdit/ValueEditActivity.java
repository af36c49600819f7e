/*
 * Hosts an editing screen for one Node value. On first creation it builds a presenter, sets the
 * title and adds an edit fragment to the layout container, seeded with the Node from the launching
 * Intent. When a screen started with the edit request code returns OK, the returned value and a
 * save flag go to the presenter, and the fragment is refreshed on a later turn of the main message
 * loop. Back navigation goes ahead only when the fragment allows it, and the presenter is exposed
 * through PresenterProvider.
 */
package cz.syredex.view.valueEdit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import android.core.FragmentRefreshTask;
import android.core.Presenter;
import android.core.PresenterProvider;
import android.core.ResultKeyDecoder;
import android.core.TextDecoder;
import android.core.TextFormatter;
import android.core.Node;
import android.core.ValueEditFragment;
import android.core.ValueEditPresenter;

import androidx.fragment.app.FragmentTransaction;

import cz.syredex.AlternativeActivity;
import cz.syredex.R;

public class ValueEditActivity extends AlternativeActivity implements PresenterProvider {
    public static final String EXTRA_VALUE_KEY = "";
    public static final int REQUEST_CODE_EDIT = 1;
    private ValueEditPresenter presenter;

    /**
     * Subclasses override this to install their own fragment. The title is set on every call, but
     * fragment creation is skipped when saved state exists, because the fragment manager restores
     * the earlier fragment and adding again would stack a second one in the container.
     */
    public void setupFragment(Bundle bundle) {
        setTitle(buildTitle());

        if (bundle != null) {
            return;
        }

        ValueEditFragment editFragment = ValueEditFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.value_edit_fragment, editFragment);
        transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.commit();
        editFragment.setValue((Node) getIntent().getSerializableExtra(EXTRA_VALUE_KEY));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the presenter and fragment untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_EDIT) {
            Node newValue = (Node) data.getSerializableExtra(ResultKeyDecoder.decode(""));
            // The extra is cast to Boolean and unboxed, so a successful edit result has to carry
            // this flag.
            boolean saveVariable = (Boolean) data.getSerializableExtra(TextDecoder.decode(""));
            presenter.applyResult(newValue, saveVariable);
            ValueEditFragment editFragment = getEditFragment();
            if (editFragment != null) {
                // refresh the fragment once the current message has been handled
                new Handler().post(new FragmentRefreshTask(this, editFragment));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldFinish()) {
            return;
        }
        setContentView(R.layout.activity_value_edit);

        // Created before setupFragment so getPresenter already returns it while the fragment is
        // being set up; when shouldFinish ends creation early it stays null.
        presenter = new ValueEditPresenter();

        setupFragment(savedInstanceState);
    }

    private String buildTitle() {
        return TextFormatter.format(TextDecoder.decode(""), new Object[0]);
    }

    @Override
    public void onBackPressed() {
        ValueEditFragment fragment = getEditFragment();
        // When canLeave returns false the back press is swallowed and the user stays on the
        // screen.
        if (fragment.canLeave()) {
            super.onBackPressed();
        }
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Looks up by container id, so it finds whichever fragment was added there, including one
     * added by a subclass, and returns null while the container is empty.
     */
    private ValueEditFragment getEditFragment() {
        return (ValueEditFragment) getSupportFragmentManager().findFragmentById(R.id.value_edit_fragment);
    }
}
