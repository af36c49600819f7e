/*
 * Exposes DetailActivity's static detail getter and setter as one property.
 */
package android.core

import cz.syredex.view.detail.DetailActivity

class DetailHolder {
	var detail: GameNode?
		get() = DetailActivity.getDetail()
		set(detail) {
			DetailActivity.setDetail(detail)
		}
}
