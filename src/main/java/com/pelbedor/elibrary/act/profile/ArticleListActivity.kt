/*
 * Shows the paged article list with a one-field form whose required title adds an article. After a
 * successful add, the field clears and the list reloads from page 1.
 */
package com.pelbedor.elibrary.act.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelbedor.docagov.uty.itf.MyRecyclerViewRowClickListener
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.adpt.MyBaseAdapter
import com.pelbedor.elibrary.model.ArticleModel
import kotlinx.android.synthetic.main.activity_common.*

/** Lists the articles and adds one by its title. */
class ArticleListActivity : MyBaseActivity() {
    private val articles = mutableListOf<ArticleModel.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.articles))
        // The profile reads the result's "added" from data!!, so the screen always finishes with an Intent.
        setResult(Activity.RESULT_OK, Intent().putExtra("added", false))
        showForm(R.string.title, null, R.string.add_article, 1) { title, _ ->
            call(apiService.callAddArticle(headers(), mapOf("title" to title))) {
                // Overwrites the preset result so the profile learns that an article was added.
                setResult(Activity.RESULT_OK, Intent().putExtra("added", true))
                etField1.text.clear()
                // showList clears articles and resets its page counter, so the reload starts again
                // from page 1 with a new adapter.
                loadArticles()
            }
        }
        loadArticles()
    }

    // Each row shows only the title, and tapping it does nothing.
    private fun loadArticles() =
        showList(rvList, articles, MyBaseAdapter(articles, MyRecyclerViewRowClickListener {}, { it.title }), true) { page ->
            apiService.callArticleList(headers(), page).map { it.data.orEmpty() }
        }
}
