package android.core

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cz.syredex.view.settings.KeysFunctionsActivity

/**
 * The parameters screen of one keyboard layout (its row in the layout list comes as the argument): the layout's
 * name and the two ways into its key functions, all keys or the layout's own ([openKeysScreen]); the layout's
 * switches call [refreshView].
 */
class KeyEditorFragment : Fragment() {
    private var row = 0
    private var content: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { row = it.getInt("") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = DensityScaler.dpToPx(15f).toInt()
        content = LinearLayout(context)
        content!!.orientation = LinearLayout.VERTICAL
        content!!.setPadding(padding, padding, padding, padding)
        refreshView()
        val scrollView = ScrollView(context)
        scrollView.addView(content)
        return scrollView
    }

    fun refreshView() {
        val content = content ?: return
        content.removeAllViews()
        val title = TextView(context)
        title.text = AppContainer.settings.tokens.getEntry(row).title
        content.addView(title)
        val showAll = Button(context)
        showAll.text = AppContext.format2(TitleKeys.xorDecode(""))
        showAll.setOnClickListener(ShowOnClickListener(this))
        content.addView(showAll)
        val own = Button(context)
        own.text = AppContext.format2(TitleKeys.xorDecode(""))
        own.setOnClickListener(HideOnClickListener(this))
        content.addView(own)
    }

    companion object {
        /** Opens the key functions of this fragment's layout; [showAll] shows every key, not only the layout's. */
        @JvmStatic
        fun openKeysScreen(fragment: KeyEditorFragment, showAll: Boolean) {
            val activity = fragment.requireActivity()
            val intent = Intent(activity, KeysFunctionsActivity::class.java)
            intent.putExtra("", fragment.row)
            intent.putExtra("", showAll)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun refreshView(fragment: KeyEditorFragment) = fragment.refreshView()
    }
}
