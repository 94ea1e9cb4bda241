/*
 * Opens the common layout with a blank title and loads one resource by the "id" extra, which is 0
 * when the extra is absent. When the answer arrives, it sets the title and shows the cover, title,
 * author and description.
 */
package com.pelbedor.elibrary.act

import android.os.Bundle
import com.pelbedor.elibrary.MyApp

/** Shows the resource whose "id" it gets. */
class DetailActivity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout("")
        call(apiService.callResourceDetail(headers(), intent.getIntExtra("id", 0))) {
            supportActionBar?.title = MyApp.displayMyanmarFont(it.data?.title)
            showDetail(it.data?.coverImage, it.data?.title, it.data?.author, it.data?.description)
        }
    }
}
