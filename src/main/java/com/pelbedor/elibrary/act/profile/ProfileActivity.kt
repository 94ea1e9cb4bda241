/*
 * Shows the signed-in user's profile screen. Its parts are a header and role-based buttons read
 * from Hawk storage, paged horizontal lists of the user's uploaded and favourite resources fetched
 * with Retrofit and RxJava, and a language switcher. onCreate reads the stored profile first, and
 * that pass sets isTeacherEducator and canManageResource, which the upload-list check and button
 * setup read afterwards, so the setup order matters. Each list keeps its own backing list, adapter
 * and page counter, and load-more callbacks bump the counter and call that list's fetch method.
 * Changing language reloads the cached filter lists and then restarts the screen, and the flag
 * carried through the restart makes back navigation rebuild MainActivity. Child screens report
 * back through onActivityResult by request code, and onBackPressed turns the collected flags into
 * this screen's own result.
 */
package com.pelbedor.elibrary.act.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelbedor.abcpay.uty.MyDialogUty
import com.pelbedor.docagov.uty.itf.MyAdapterOnLoadMoreListener
import com.pelbedor.docagov.uty.itf.MyRecyclerViewRowClickListener
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.DetailActivity
import com.pelbedor.elibrary.act.MainActivity
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.act.UploadResource1Activity
import com.pelbedor.elibrary.adpt.DownloadedDataAdapter
import com.pelbedor.elibrary.adpt.FavouriteListAdapter
import com.pelbedor.elibrary.adpt.UploadedAdapter
import com.pelbedor.elibrary.adpt.UploadedResourceListAdapter
import com.pelbedor.elibrary.call.ProvideRetrofit
import com.pelbedor.elibrary.model.FavouriteListModel
import com.pelbedor.elibrary.model.LoginModel
import com.pelbedor.elibrary.model.MyDummyModel
import com.pelbedor.elibrary.model.UploadedResourceListModel
import com.pelbedor.elibrary.model.home.MeModel
import com.pelbedor.elibrary.uty.FilterEnum
import com.pelbedor.elibrary.uty.ResourceEnum
import com.pelbedor.elibrary.uty.download.DownloadedDataModel
import com.pelbedor.elibrary.uty.download.MyDownloadEnum
import com.pelbedor.elibrary.uty.recy.setSafeOnClickListener
import com.orhanobut.hawk.Hawk
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_profile.*
import org.json.JSONObject
import retrofit2.HttpException

class ProfileActivity : MyBaseActivity() {
    /**
     * Built lazily, so the first request made from this screen is what creates the service.
     */
    private val myApiService by lazy {
        ProvideRetrofit.create(this)
    }

    /**
     * Holds every request subscription; onDestroy clears it so that no response callback runs
     * against a destroyed screen.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    private var loadingDialog: AppCompatDialog? = null
    /**
     * Comes from the launching intent or from languageChange; restartActivity passes it on to the
     * restarted screen, and onBackPressed uses it to relaunch MainActivity in a fresh task.
     */
    private var languageIsChanged = false
    /**
     * Set from the article list's result (request 88); onBackPressed reports it to the caller as
     * the "added" extra.
     */
    private var addNewArticle = false
    /**
     * Set by setupViewUser during setupProfile, which runs before setupViewClick reads this flag
     * to hide the manage-article button.
     */
    private var isTeacherEducator = false
    /**
     * Starts true and is cleared by setupMangeResource when the profile flags do not allow
     * managing resources; it gates loading the uploaded list in onCreate and after a detail screen
     * returns.
     */
    private var canManageResource = true

    private lateinit var uploadedList: MutableList<MyDummyModel>
    private lateinit var uploadedAdapter: UploadedAdapter
    private lateinit var uploadedResourceList: MutableList<UploadedResourceListModel.Data>
    private lateinit var uploadedResourceListAdapter: UploadedResourceListAdapter
    /**
     * Set after a successful profile edit (request 188); it takes priority over every other branch
     * in onBackPressed.
     */
    private var isUpdateProfileSuccess = false

    /**
     * Read from Hawk in setupLoginModel and passed to both list fetch methods.
     */
    lateinit var loginModel: LoginModel

    private lateinit var favouriteList: MutableList<FavouriteListModel.Data>
    private lateinit var favouriteListAdapter: FavouriteListAdapter

    private lateinit var downloadedDataList: MutableList<DownloadedDataModel>
    private lateinit var downloadedDataAdapter: DownloadedDataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        compositeDisposable = CompositeDisposable()
        // The same extra key is written by restartActivity, so a restarted screen still knows the
        // language was changed.
        languageIsChanged = intent.getBooleanExtra("languageIsChanged", false)

        setupToolbar()
        setupLoginModel()
        // Must run before the canManageResource check below and before setupViewClick, because it
        // sets both flags they read.
        setupProfile()

        if (canManageResource) {
            setupUploadedResources()
        }
        // Favourites load for every user, while uploads load only when managing resources is
        // allowed.
        setupFavouriteResources()

        setupSelectedLanguage()
        setupViewClick()
    }

    private fun setupSelectedLanguage() {
        // With an empty default, nothing stored counts as not English, so the Myanmar icon and
        // label are shown.
        val sharedLang = Hawk.get("selected_language", "")
        if (sharedLang == resources.getString(R.string.selectedEnglishLanguage)) {
            ivSelectedLanguage.setImageResource(R.mipmap.ic_uk_round)
            tvSelectedLanguage.text = getString(R.string.language_english)
        } else {
            ivSelectedLanguage.setImageResource(R.mipmap.ic_myanmar_round)
            tvSelectedLanguage.text = getString(R.string.language_myanmar)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun setupViewClick() {
        llSelectedLanguage.setOnClickListener {
            // Both items are in group 1 and carry the ids the click listener switches on: 0 for
            // English, 1 for Myanmar.
            val popupMenu = PopupMenu(this, llSelectedLanguage, Gravity.RIGHT)
            popupMenu.menu.add(
                1,
                0,
                0,
                getString(R.string.language_english)
            ).setIcon(R.mipmap.ic_uk_round)

            popupMenu.menu.add(
                1,
                1,
                1,
                getString(R.string.language_myanmar)
            ).setIcon(R.mipmap.ic_myanmar_round)
            try {
                // PopupMenu does not show item icons by default, so reflection reaches its
                // internal popup field and calls setForceShowIcon(true) on it to show the flag
                // images.
                val fieldPopup = PopupMenu::class.java.getDeclaredField("mPopup")
                fieldPopup.isAccessible = true
                val mPopup = fieldPopup.get(popupMenu)
                mPopup.javaClass
                    .getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                    .invoke(mPopup, true)
            } catch (e: Exception) {
                // shown below without icons, with the same item listener
            }
            // Attaching the listener after show still works, because taps only arrive once this
            // click handler has returned.
            popupMenu.show()

            popupMenu.setOnMenuItemClickListener { item ->
                // languageChange flips the language, so it runs only when the other one is picked.
                val english = Hawk.get("selected_language", "") == resources.getString(R.string.selectedEnglishLanguage)
                when (item.itemId) {
                    0 -> {
                        if (!english) languageChange()
                    }
                    1 -> {
                        if (english) languageChange()
                    }
                }
                true
            }
        }

        // Reads isTeacherEducator as set during setupProfile; for teacher educators the button is
        // hidden and gets no listener.
        if (isTeacherEducator) {
            btnManageArticle.visibility = View.GONE
        } else {
            btnManageArticle.setSafeOnClickListener {
                // Request 88: onActivityResult reads the "added" extra from this screen's result.
                startActivityForResult(Intent(this, ArticleListActivity::class.java), 88)
            }
        }
    }

    /**
     * Flips the stored language between the two values, updates the selector at once, then starts
     * callSearchFilter. The flag is set after the request chain starts, but its results are
     * delivered on the main thread only after this method returns, so restartActivity always sees
     * it as true.
     */
    internal fun languageChange() {
        if (Hawk.get("selected_language", "") == resources.getString(R.string.selectedEnglishLanguage)) {
            Hawk.put("selected_language", resources.getString(R.string.selectedMyanmarLanguage))
            ivSelectedLanguage.setImageResource(R.mipmap.ic_myanmar_round)
            tvSelectedLanguage.text = getString(R.string.language_myanmar)
        } else {
            Hawk.put("selected_language", resources.getString(R.string.selectedEnglishLanguage))
            ivSelectedLanguage.setImageResource(R.mipmap.ic_uk_round)
            tvSelectedLanguage.text = getString(R.string.language_english)
        }
        callSearchFilter()
        languageIsChanged = true
    }

    private fun setupDownloadedData() {
        downloadedDataList = arrayListOf()
        downloadedDataList = Hawk.get(MyDownloadEnum.DOWNLOADED_DATA_MODEL.toString(), downloadedDataList)
        for (model in downloadedDataList) {
            if (!File(model.filePath.toString()).exists()) {
                downloadedDataList.remove(model)
            }
        }
        Hawk.put(MyDownloadEnum.DOWNLOADED_DATA_MODEL.toString(), downloadedDataList)

        if (downloadedDataList.isNotEmpty()) {
            tvDownloaded.visibility = View.VISIBLE
        }

        val myRecyclerViewRowClickListener = object : MyRecyclerViewRowClickListener {
            override fun onRowClicked(position: Int) {
                val filePath = downloadedDataList[position].filePath.toString()
                if (filePath.isNotBlank()) {
                    openFile(filePath)
                }
            }
        }
        downloadedDataAdapter = DownloadedDataAdapter(downloadedDataList, myRecyclerViewRowClickListener)

        val screenLayout = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            //tablet
            rvDownloaded.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        } else {
            rvDownloaded.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        }

        rvDownloaded.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(rvUpload, false)
        rvDownloaded.adapter = downloadedDataAdapter
        downloadedDataAdapter.notifyDataChanged()
    }

    private fun setupToolbar() {
        // The title is blanked so the toolbar shows only the navigation arrow, and a tap on the
        // arrow goes through onBackPressed and its result logic.
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupLoginModel() {
        loginModel = LoginModel()
        // Reads the stored login under a fixed key, with the fresh LoginModel as the fallback when
        // nothing is stored.
        loginModel = Hawk.get("SVYt2wf3y9ETg6FN", loginModel)
    }

    private fun setupProfile() {
        // Falls back to a new MeModel when nothing is stored; every read below uses safe calls, so
        // missing data only leaves fields out.
        val meModel = Hawk.get("LJKW4nDrCnkfjQKD", MeModel())

        // Picasso is called only when a thumbnail URL exists, so without one the layout's own
        // image stays.
        if (!meModel.data?.thumbImage.isNullOrEmpty()) {
            Picasso.get()
                .load(meModel.data?.thumbImage)
                .into(findViewById<CircleImageView>(R.id.ivProfile))
        }

        findViewById<TextView>(R.id.tvProfileTitle1).text = meModel.data?.name

        // The second header line joins three optional pieces: "Since: " with the creation date cut
        // from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd, then type and college, each on a new line. For
        // example, an unparsable date with type and college present gives text that begins with a
        // newline: "\nType: …\nEducation College: …".
        var sinceDate = ""
        try {
            val sdfInput = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            // A null createdAt becomes an empty string, which fails to parse and lands in the
            // catch.
            val convertInput = sdfInput.parse(meModel.data?.createdAt ?: "")

            val sdfOutput = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            sinceDate = "Since: " + sdfOutput.format(convertInput)
        } catch (e: ParseException) {
            // an unparsable date leaves the "Since" line out
        }

        var userType = ""
        if (meModel.data?.typeName?.isNotEmpty() == true) {
            userType = "\nType: " + meModel.data?.typeName
        }

        var ecCollegeName = ""
        if (meModel.data?.ecCollegeName?.isNotEmpty() == true) {
            ecCollegeName = "\nEducation College: " + meModel.data?.ecCollegeName
        }
        tvProfileTitle2.text = "$sinceDate$userType$ecCollegeName"

        // setupMangeResource may clear canManageResource and setupViewUser may set
        // isTeacherEducator; onCreate and setupViewClick depend on both afterwards. These calls
        // run again after a profile edit, and a button already made visible is not hidden again by
        // the flag checks.
        setupApprovalRequest(meModel)
        setupMangeResource(meModel)
        setupManageUser(meModel)
        setupViewUser(meModel)
    }

    private fun setupViewUser(meModel: MeModel) {
        // The type is compared in lower case; any type other than these two leaves both buttons as
        // the layout declares them.
        if (meModel.data?.type?.toLowerCase() == "teacher_educator") {
            isTeacherEducator = true

            btnViewUser.visibility = View.VISIBLE
            btnViewUser.setSafeOnClickListener {
                startActivity(Intent(this, ViewUserActivity::class.java))
            }
        } else if (meModel.data?.type?.toLowerCase() == "student_teacher") {
            btnManageArticle.visibility = View.GONE
        }
    }

    private fun setupManageUser(meModel: MeModel) {
        val manageUser = logicOfManageUser(meModel)
        if (manageUser) {
            btnManageUser.visibility = View.VISIBLE
            btnManageUser.setSafeOnClickListener {
                startActivity(Intent(this, MangeUserActivity::class.java))
            }
        }
    }

    /**
     * Without the manage-resources flag, canManageResource becomes false, so onCreate skips the
     * uploaded list.
     */
    private fun setupMangeResource(meModel: MeModel) {
        val uploadResource = logicOfUploadResource(meModel)
        if (uploadResource) {
            btnUploadResource.visibility = View.VISIBLE
            btnUploadResource.setSafeOnClickListener {
                // Request 177: a RESULT_OK return reloads the uploaded list from page 1.
                startActivityForResult(Intent(this, UploadResource1Activity::class.java).putExtra(
                    ResourceEnum::class.java.simpleName,
                    ResourceEnum.ResourceUpload.toString()), 177)
            }
        } else {
            canManageResource = false
        }
    }

    private fun setupApprovalRequest(meModel: MeModel) {
        val approvalRequest = logicOfApprovalRequest(meModel)
        if (approvalRequest) {
            btnApprovalRequest.visibility = View.VISIBLE
            btnApprovalRequest.setSafeOnClickListener {
                startActivity(Intent(this, ManageResourceActivity::class.java))
            }
        }
    }

    /**
     * Each flag must equal exactly 1; null data, null flags or any other value gives false and
     * keeps the matching button hidden.
     */
    private fun logicOfApprovalRequest(meModel: MeModel) =
        meModel.data?.flags?.showApprovalRequestsPage == 1

    private fun logicOfUploadResource(meModel: MeModel) =
        meModel.data?.flags?.showManageResourcesPage == 1

    private fun logicOfManageUser(meModel: MeModel) =
        meModel.data?.flags?.showManageUsersPage == 1

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.profile_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_change_password -> {
                startActivity(Intent(this, ChangePasswordActivity::class.java))
                true
            }
            // Hands the notification request back to the caller as RESULT_OK with a "notification"
            // extra and closes this screen, instead of opening anything from here.
            R.id.action_notification -> {
                val intent = Intent()
                intent.putExtra("notification", true)
                setResult(Activity.RESULT_OK, intent)
                finish()

                true
            }
            R.id.action_edit -> {
                // Request 188: a RESULT_OK return re-reads the stored profile and marks the update
                // for onBackPressed.
                startActivityForResult(Intent(this, ProfileEditActivity::class.java),
                    188)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Request codes: 188 is the profile edit, 177 the upload, 107 the detail screen opened from
     * either list, and 88 the article list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188) {
            if (resultCode == Activity.RESULT_OK) {
                // The profile is read again from storage, not from the result intent.
                setupProfile()
                isUpdateProfileSuccess = true
            }
        } else if (requestCode == 177) {
            if (resultCode == Activity.RESULT_OK) {
                setupUploadedResources()
            }
        } else if (requestCode == 107 && resultCode == Activity.RESULT_CANCELED) {
            // This handles the detail screen coming back with RESULT_CANCELED.
            // The favourites counter is reset here because setupFavouriteResources, unlike
            // setupUploadedResources, does not reset its own page.
            pageFavouriteResource = 1
            setupFavouriteResources()
            if (canManageResource) {
                setupUploadedResources()
            }
        } else if (requestCode == 88) {
            // Overwrites the flag, so a later return without the extra sets it back to false.
            addNewArticle = data!!.getBooleanExtra("added", false)
        }
    }

    private fun callUploadResources() {
        uploadedList = mutableListOf()
        val myRecyclerViewRowClickListener = object : MyRecyclerViewRowClickListener {
            override fun onRowClicked(position: Int) {
                uploadedAdapter.selectedItem()
                startActivity(Intent(this@ProfileActivity, DetailActivity::class.java))
            }
        }
        uploadedAdapter = UploadedAdapter(uploadedList, myRecyclerViewRowClickListener)
        rvUpload.setHasFixedSize(true)
        rvUpload.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        rvUpload.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(rvUpload, false)
        rvUpload.adapter = uploadedAdapter

        val list = arrayListOf<MyDummyModel>()
        list.add(MyDummyModel(1, "Book Name", "Category"))
        list.add(MyDummyModel(2, "Book Name", "Category"))
        list.add(MyDummyModel(3, "Book Name", "Category"))
        list.add(MyDummyModel(4, "Book Name", "Category"))
        list.add(MyDummyModel(5, "Book Name", "Category"))
        list.add(MyDummyModel(6, "Book Name", "Category"))
        list.add(MyDummyModel(7, "Book Name", "Category"))
        list.add(MyDummyModel(8, "Book Name", "Category"))
        list.add(MyDummyModel(9, "Book Name", "Category"))
        list.add(MyDummyModel(10, "Book Name", "Category"))
        list.add(MyDummyModel(11, "Book Name", "Category"))
        list.add(MyDummyModel(12, "Book Name", "Category"))
        list.add(MyDummyModel(13, "Book Name", "Category"))
        list.add(MyDummyModel(14, "Book Name", "Category"))
        list.add(MyDummyModel(15, "Book Name", "Category"))
        list.add(MyDummyModel(16, "Book Name", "Category"))
        list.add(MyDummyModel(17, "Book Name", "Category"))
        list.add(MyDummyModel(18, "Book Name", "Category"))

        uploadedList.addAll(list)
        uploadedAdapter.notifyDataChanged()
    }

    private var pageUploadedResource = 1
    /**
     * Rebuilds the uploaded list from scratch with the counter back at 1, a new backing list and
     * adapter, and then the first fetch. The load-more callback defers the counter bump and fetch
     * with post, because RecyclerView does not allow adapter changes while it is laying out or
     * scrolling.
     */
    private fun setupUploadedResources() {
        rvUpload.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvUpload.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(rvUpload, false)

        pageUploadedResource = 1
        uploadedResourceList = arrayListOf()
        val myRecyclerViewRowClickListener = object : MyRecyclerViewRowClickListener {
            override fun onRowClicked(position: Int) {
                // Opens the tapped resource with fromDashBoard set; a RESULT_CANCELED return
                // reloads both lists.
                startActivityForResult(Intent(this@ProfileActivity, DetailActivity::class.java)
                    .putExtra("id", uploadedResourceList[position].id)
                    .putExtra("fromDashBoard", true), 107)
            }
        }
        uploadedResourceListAdapter = UploadedResourceListAdapter(uploadedResourceList,
            myRecyclerViewRowClickListener)
        uploadedResourceListAdapter.setLoadMoreListener(object : MyAdapterOnLoadMoreListener {
            override fun onLoadMore() {
                rvUpload.post {
                    pageUploadedResource++
                    callUploadedResourceList(loginModel)
                }
            }
        })
        rvUpload.adapter = uploadedResourceListAdapter

        callUploadedResourceList(loginModel)
    }

    /**
     * Fetches page pageUploadedResource, and for page 2 or later first appends a row with all
     * fields null, then true and -1, which the response handler removes. For example, with 10 rows
     * loaded, load-more moves the counter to 2 and the list grows to 11; a page-2 response of 10
     * items removes that row, leaving 10, then appends to reach 20.
     */
    internal fun callUploadedResourceList(loginModel: LoginModel) {
        // placeholder row while the next page loads
        if (pageUploadedResource >= 2) {
            uploadedResourceList.add(UploadedResourceListModel.Data(null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, true, -1))
            uploadedResourceListAdapter.notifyItemInserted(uploadedResourceList.size - 1)
        }

        // Headers are merged in order into a LinkedHashMap: accept, then authorization only for
        // signed-in users, then locale; on a shared key, a later map overwrites an earlier one.
        val hashMap = LinkedHashMap<String, String>()
        hashMap.putAll(acceptH)
        if (!isGuest) {
            hashMap.putAll(authorizationH)
        }
        hashMap.putAll(xAppLocaleH)

        // The progress bar appears on subscribe and is hidden once the request ends, whether it
        // succeeded or failed.
        compositeDisposable.add(myApiService.callUploadedResourceList(hashMap, pageUploadedResource)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                pbProgressBar.visibility = View.VISIBLE
            }
            .doAfterTerminate {
                pbProgressBar.visibility = View.GONE
            }
            .doFinally {
                pbProgressBar.visibility = View.GONE
            }
            .subscribe({
                // The server's currentPage replaces the local counter; a response without it
                // changes nothing, and the placeholder row stays.
                if (it?.meta?.currentPage != null) {
                    pageUploadedResource = it.meta.currentPage
                    // Page 1 fills the freshly emptied list and shows the section title only when
                    // items came back.
                    if (pageUploadedResource == 1) {
                        uploadedResourceList.addAll(it.data!!)
                        uploadedResourceListAdapter.notifyDataChanged()
                        if (it.data.isNotEmpty()) {
                            tvUploadedResource.visibility = View.VISIBLE
                        }
                    } else {
                        //remove loading view
                        uploadedResourceList.removeAt(uploadedResourceList.size - 1)

                        val resultList = it.data
                        // A null or empty later page means the server has no more, so the adapter
                        // stops requesting pages.
                        if ((resultList?.size ?: 0) != 0) {
                            //add loaded data
                            uploadedResourceList.addAll(resultList!!)
                        } else {
                            //result size is 0, then means there is no more data available at server
                            uploadedResourceListAdapter.setMoreDataAvailable(false)
                        }

                        uploadedResourceListAdapter.notifyDataChanged()
                    }
                }
            }, { throwable ->
                // A failed later page drops its loading row and steps the counter back to the last
                // page loaded.
                if (pageUploadedResource >= 2) {
                    // After the removal the list size equals the placeholder's old index, so 21
                    // rows shrink to 20 and position 20 is reported as removed.
                    uploadedResourceList.removeAt(uploadedResourceList.size - 1)
                    uploadedResourceListAdapter.notifyItemRemoved(uploadedResourceList.size)
                    pageUploadedResource--
                }
                val errorMsg: String = throwable.message.toString()

                if (throwable is HttpException) {
                    val errorCode = throwable.response()?.code()
                    when (errorCode) {
                        422 -> {
                            throwable.response()?.errorBody()?.string().let {
                                JSONObject(it)
                            }
                        }
                    }
                }

                // Any failure, HTTP or not, shows the raw throwable message in the dialog.
                MyDialogUty.showInfoDialog(this, null, "", "Error",
                    errorMsg, getString(android.R.string.yes))
            }))
    }

    /**
     * Builds the favourites list with its own backing list, adapter and deferred load-more
     * callback, then fetches whatever page pageFavouriteResource holds.
     */
    private fun setupFavouriteResources() {
        rvFavourite.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvFavourite.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(rvFavourite, false)

        favouriteList = arrayListOf()
        val myRecyclerViewRowClickListener = object : MyRecyclerViewRowClickListener {
            override fun onRowClicked(position: Int) {
                // Opens the detail screen without fromDashBoard, under the same request code 107
                // as uploaded rows.
                startActivityForResult(Intent(this@ProfileActivity, DetailActivity::class.java)
                    .putExtra("id", favouriteList[position].id), 107)
            }
        }
        favouriteListAdapter = FavouriteListAdapter(favouriteList, myRecyclerViewRowClickListener)
        favouriteListAdapter.setLoadMoreListener(object : MyAdapterOnLoadMoreListener {
            override fun onLoadMore() {
                rvFavourite.post {
                    pageFavouriteResource++
                    callFavouriteList(loginModel)
                }
            }
        })
        rvFavourite.adapter = favouriteListAdapter

        callFavouriteList(loginModel)
    }

    /**
     * Next favourites page to request; onActivityResult sets it to 1 before rebuilding the list.
     */
    private var pageFavouriteResource = 1
    /**
     * Works like callUploadedResourceList for favourites: the same headers, a trailing placeholder
     * row for later pages, the counter synced from meta.currentPage, and a rollback on error.
     */
    internal fun callFavouriteList(loginModel: LoginModel) {
        if (pageFavouriteResource >= 2) {
            favouriteList.add(FavouriteListModel.Data(null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null,
                true, -1))
            favouriteListAdapter.notifyItemInserted(favouriteList.size - 1)
        }

        // Only signed-in users send the authorization header; guests send accept and locale alone.
        val hashMap = LinkedHashMap<String, String>()
        hashMap.putAll(acceptH)
        if (!isGuest) {
            hashMap.putAll(authorizationH)
        }
        hashMap.putAll(xAppLocaleH)

        compositeDisposable.add(myApiService.callFavouriteList(hashMap, pageFavouriteResource)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                pbProgressBar.visibility = View.VISIBLE
            }
            .doAfterTerminate {
                pbProgressBar.visibility = View.GONE
            }
            .doFinally {
                pbProgressBar.visibility = View.GONE
            }
            .subscribe({
                // A response without meta.currentPage leaves both the list and any placeholder
                // untouched.
                if (it?.meta?.currentPage != null) {
                    pageFavouriteResource = it.meta.currentPage
                    // Page 1 fills the list and shows the favourites title only when it is not
                    // empty.
                    if (pageFavouriteResource == 1) {
                        favouriteList.addAll(it.data!!)
                        favouriteListAdapter.notifyDataChanged()
                        if (it.data.isNotEmpty()) {
                            tvFavouriteResource.visibility = View.VISIBLE
                        }
                    } else {
                        //remove loading view
                        favouriteList.removeAt(favouriteList.size - 1)

                        val resultList = it.data
                        // An empty later page ends paging for this adapter.
                        if ((resultList?.size ?: 0) != 0) {
                            //add loaded data
                            favouriteList.addAll(resultList!!)
                        } else {
                            //result size is 0, then means there is no more data available at server
                            favouriteListAdapter.setMoreDataAvailable(false)
                        }

                        favouriteListAdapter.notifyDataChanged()
                    }
                }
            }, { throwable ->
                // A failed later page drops its loading row and steps the counter back to the last
                // page loaded.
                if (pageFavouriteResource >= 2) {
                    // The placeholder is the last row, so after removing it the new size is its
                    // old position.
                    favouriteList.removeAt(favouriteList.size - 1)
                    favouriteListAdapter.notifyItemRemoved(favouriteList.size)
                    pageFavouriteResource--
                }
                val errorMsg: String = throwable.message.toString()

                if (throwable is HttpException) {
                    val errorCode = throwable.response()?.code()
                    when (errorCode) {
                        422 -> {
                            throwable.response()?.errorBody()?.string().let {
                                JSONObject(it)
                            }
                        }
                    }
                }

                // Shows the throwable's message for any kind of failure.
                MyDialogUty.showInfoDialog(this, null, "", "Error",
                    errorMsg, getString(android.R.string.yes))
            }))
    }

    /**
     * Wraps the file path in a content URI from the app's FileProvider authority and grants read
     * permission on it, so the viewing app can open the file.
     */
    private fun openFile(fileName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = FileProvider.getUriForFile(this,
            "com.pelbedor.elibrary.fileprovider",
            File(fileName))
        intent.data = uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    /**
     * Reloads five filter lists one after another, storing each under its FilterEnum key before
     * requesting the next, with only authorization and locale headers. A failure at any step skips
     * the remaining requests, and the screen restarts either way.
     */
    private fun callSearchFilter() {
        val hashMap = LinkedHashMap<String, String>()
        if (!isGuest) {
            hashMap.putAll(authorizationH)
        }
        hashMap.putAll(xAppLocaleH)

        // Any earlier loading dialog is dismissed before the reference is replaced, so a repeated
        // change leaves no dialog behind.
        loadingDialog?.dismiss()
        loadingDialog = MyDialogUty.showLoadingDialog(this)

        compositeDisposable.add(myApiService.callYearStudyTeachingList(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Stored before the next request, so a later failure still keeps the lists fetched
                // so far.
                Hawk.put(FilterEnum.FilterYearStudyTeaching.toString(), it)
                myApiService.callSubjectList(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .flatMap {
                Hawk.put(FilterEnum.FilterSubject.toString(), it)
                myApiService.callLicenseList(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .flatMap {
                Hawk.put(FilterEnum.FilterLicense.toString(), it)

                // clear the saved selection position
                Hawk.delete(FilterEnum.SelectedHistoryLicensePosition.toString())
                myApiService.callResourceFormatList(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .flatMap {
                Hawk.put(FilterEnum.FilterResourceFormat.toString(), it)

                // clear the saved selection position
                Hawk.delete(FilterEnum.SelectedHistoryResourceFormatPosition.toString())
                myApiService.callAccessibleRight(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribe({
                // Only the last result is stored here; the first four were saved inside the
                // flatMap steps.
                Hawk.put(FilterEnum.AccessibleRight.toString(), it)
                loadingDialog?.dismiss()

                restartActivity()
            }, {
                // The screen restarts even after a failed request, with some filter lists possibly
                // still holding older values.
                loadingDialog?.dismiss()
                restartActivity()
            }))
    }

    fun restartActivity() {
        // The same intent is reused, so any extras the screen was started with are kept. It hands the language
        // change on, so that back from the restarted screen rebuilds MainActivity.
        val intent = intent.putExtra("languageIsChanged", languageIsChanged)
        // The screen finishes before starting the copy so that a single instance remains.
        finish()
        startActivity(intent)
        // Fade animations replace the default transition for the restart.
        overridePendingTransition(R.anim.fade_in_lang, R.anim.fade_out_lang)
    }

    /**
     * Checks in this order: a profile update returns RESULT_OK; otherwise a language change starts
     * MainActivity in a new, cleared task; otherwise an added article returns RESULT_OK with
     * "added"; otherwise default back handling runs.
     */
    override fun onBackPressed() {
        if (isUpdateProfileSuccess) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        } else {
            if (languageIsChanged) {
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, this
                // screen included, so no finish call follows.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            } else {
                if (addNewArticle) {
                    val intent = Intent()
                    intent.putExtra("added", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes pending requests but leaves the container usable, unlike dispose.
        compositeDisposable.clear()
    }
}
