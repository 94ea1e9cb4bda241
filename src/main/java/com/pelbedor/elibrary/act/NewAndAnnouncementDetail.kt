/*
 * Loads one news item by its "id" extra (0 when the extra is missing) and shows its medium image,
 * title and description under a fixed news title.
 */
package com.pelbedor.elibrary.act

import android.os.Bundle
import com.pelbedor.elibrary.R

/** Shows the news item whose "id" it gets. */
class NewAndAnnouncementDetail : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.latest_news))
        call(apiService.callNewsDetail(headers(), intent.getIntExtra("id", 0))) {
            showDetail(it.data?.mediumImage, it.data?.title, it.data?.description)
        }
    }
}
