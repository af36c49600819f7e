package lornerix;

import android.view.View;
import android.widget.AdapterView;

/**
 * Posluchač kliknutí na položce výsledku.
 * 
 */
class ResultHistoryItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Provozovatel metody
	 */
	final ResultHistoryDialog owner;

	/**
	 * Konstruktor.
	 * @param owner provozovatel metody
	 */
	ResultHistoryItemClickListener(ResultHistoryDialog owner) {
		this.owner = owner;
	}

	/**
	 * Metoda reaguje na kliknutí na položku.
	 * @param parent rodič
	 * @param view pohled, na kterém nastalo událost
	 * @param position pozice
	 * @param id identifikátor
	 */
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The list position is passed straight through as the history index.
		owner.restoreEntry(position);
	}
}
