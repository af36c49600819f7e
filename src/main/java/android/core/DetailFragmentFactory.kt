package android.core

import android.os.Bundle

class DetailFragmentFactory {
    fun createDetailFragment(detailId: String?): DetailFragment {
        val id = detailId ?: ItemCatalog.getItems()!![0].text

        val fragment = DetailFragment()
        val args = Bundle()
        args.putString("detailId", id)
        fragment.arguments = args
        return fragment
    }
}
