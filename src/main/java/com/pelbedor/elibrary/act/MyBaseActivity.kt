package com.pelbedor.elibrary.act

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.pelbedor.abcpay.uty.MyDialogUty
import com.pelbedor.docagov.uty.itf.MyAdapterOnLoadMoreListener
import com.pelbedor.elibrary.MyApp
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.adpt.MyBaseAdapter
import com.pelbedor.elibrary.call.ProvideRetrofit
import com.pelbedor.elibrary.model.LoginModel
import com.pelbedor.elibrary.uty.recy.setSafeOnClickListener
import com.squareup.picasso.Picasso
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_common.*
import org.json.JSONObject
import retrofit2.HttpException

open class MyBaseActivity : AppCompatActivity() {
    val isGuest get() = Companion.isGuest()

    val apiService by lazy { ProvideRetrofit.create(this) }
    private val disposables = CompositeDisposable()

    /** Shows the shared list/form/detail layout with a toolbar titled [title] whose arrow goes back. */
    protected fun setupCommonLayout(title: String) {
        setContentView(R.layout.activity_common)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /** Every header a call of the signed-in user (or a guest) sends. */
    fun headers(): Map<String, String> = acceptH + contentTypeH +
        (if (isGuest) emptyMap() else authorizationH) + xAppLocaleH

    /** Runs [source] off the main thread, hands its result to [onSuccess] and shows a failure in a dialog. */
    fun <T : Any> call(source: Observable<T>, onSuccess: (T) -> Unit) {
        disposables.add(source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { pbProgressBar?.visibility = View.VISIBLE }
            .doFinally { pbProgressBar?.visibility = View.GONE }
            .subscribe(onSuccess) { showError(it) })
    }

    fun call(source: Completable, onDone: () -> Unit) =
        call(source.toSingleDefault(Unit).toObservable()) { onDone() }

    /** Shows a failed call: the "error" of a 422 answer, else the failure's message. */
    fun showError(error: Throwable) {
        var message = error.message.toString()
        if (error is HttpException && error.code() == 422) {
            message = JSONObject(error.response()?.errorBody()?.string() ?: "{}").optString("error", message)
        }
        MyDialogUty.showInfoDialog(this, null, "", "Error", message, getString(android.R.string.yes))
    }

    /** Shows the form's fields with these hints (the second only when given) and the submit button; a tap with
     *  one of the first [requiredFields] fields blank shows a message instead of calling [onSubmit]. */
    protected fun showForm(hint1: Int, hint2: Int?, submitText: Int, requiredFields: Int, onSubmit: (String, String) -> Unit) {
        etField1.setHint(hint1)
        etField1.visibility = View.VISIBLE
        hint2?.let {
            etField2.setHint(it)
            etField2.visibility = View.VISIBLE
        }
        btnSubmit.setText(submitText)
        btnSubmit.visibility = View.VISIBLE
        btnSubmit.setSafeOnClickListener {
            val values = listOf(etField1.text.toString(), etField2.text.toString())
            if (values.take(requiredFields).any { it.isBlank() }) {
                MyDialogUty.showInfoDialog(this, null, "", "Error", getString(R.string.required), getString(android.R.string.yes))
            } else {
                onSubmit(values[0], values[1])
            }
        }
    }

    /** Shows a detail: the image (placeholder when none) above the given lines. */
    protected fun showDetail(image: String?, vararg lines: String?) {
        ivCover.visibility = View.VISIBLE
        if (!image.isNullOrEmpty()) Picasso.get().load(image).placeholder(R.drawable.placeholder_16_9).into(ivCover)
        tvContent.visibility = View.VISIBLE
        tvContent.text = lines.joinToString("\n\n") { MyApp.displayMyanmarFont(it) }
    }

    /** Fills [list] from page 1 of [load]; when [paged], the adapter's load-more fetches the next pages until
     *  one comes back empty. */
    fun <T : Any> showList(recyclerView: RecyclerView, list: MutableList<T>, adapter: MyBaseAdapter<T>, paged: Boolean,
                           load: (Int) -> Observable<List<T>>) {
        var page = 1
        val onPage = { items: List<T> ->
            if (items.isEmpty()) adapter.setMoreDataAvailable(false)
            list.addAll(items)
            adapter.notifyDataChanged()
        }
        list.clear()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        if (paged) adapter.setLoadMoreListener(object : MyAdapterOnLoadMoreListener {
            override fun onLoadMore() {
                recyclerView.post { call(load(++page), onPage) }
            }
        })
        call(load(page), onPage)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    companion object {
        private fun loginModel() = Hawk.get("SVYt2wf3y9ETg6FN", LoginModel())

        fun isGuest() = loginModel().token.isNullOrEmpty()

        val acceptH get() = mapOf("Accept" to "application/json")
        val contentTypeH get() = mapOf("Content-Type" to "application/json")

        /** Read at call time, so a new sign-in takes effect at once. */
        val authorizationH get() = mapOf("Authorization" to "Bearer " + loginModel().token)

        /** The chosen language; Myanmar when none is chosen yet. */
        val xAppLocaleH get() = mapOf("X-App-Locale" to Hawk.get("selected_language", "my"))
    }
}
