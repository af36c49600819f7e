package android.core

import app.syredex.view.detail.DetailActivity

class DetailHolder {
	var detail: GameNode?
		get() = DetailActivity.getDetail()
		set(detail) {
			DetailActivity.setDetail(detail)
		}
}
