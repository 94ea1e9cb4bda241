/*
 * Shows one user's profile from a JSON string passed in the launching intent. onCreate sets the
 * layout and toolbar. When extras exist, it parses the "selectedData" extra into the data field
 * with Gson, and setDataUserDetail fills the header views and builds a label-to-value map for the
 * detail list. With no extras it hides the main content and shows an error dialog instead.
 * setDataUserDetail reads only the data field, so it must run after that field is assigned.
 */
package com.pelbedor.elibrary.act.profile

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.gson.Gson
import com.pelbedor.abcpay.uty.MyDialogUty
import com.pelbedor.dynamicui.MyDynamicUty
import com.pelbedor.elibrary.MyApp
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.model.ViewUserModel
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject
import org.ocpsoft.prettytime.PrettyTime

class ViewUserDetailActivity : MyBaseActivity() {


    /**
     * Starts as an empty model and is replaced in onCreate before any view is filled.
     */
    private var data: ViewUserModel.Data = ViewUserModel.Data()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_user_detail)
        setupToolbar()
        if (intent.extras != null) {
            val jsonObj = JSONObject(intent.extras?.getString("selectedData"))
            data  = Gson().fromJson(jsonObj.toString(), ViewUserModel.Data::class.java)
            setDataUserDetail()

        } else {
            val mContent = findViewById<CoordinatorLayout>(R.id.main_content)
            mContent.visibility = View.GONE
            MyDialogUty.showInfoDialog(this, null, "", "Error", "Error In pass data.", getString(android.R.string.yes))
        }

    }


    private fun setDataUserDetail(){
        // Values of approved other than 0, 1 or 2 leave tvStatus with whatever text the layout
        // gives it.
        when(data.approved){
            0 ->  findViewById<TextView>(R.id.tvStatus).text = "Current Status is Pending"
            1 ->  findViewById<TextView>(R.id.tvStatus).text = "Current Status is Approved"
            2 ->  findViewById<TextView>(R.id.tvStatus).text = "Current Status is Blocked"

        }


        // With no thumbnail URL, Picasso is not called and ivProfile keeps its layout image.
        if(!data.thumbImage.isNullOrEmpty()){
            Picasso.get()
                    .load(data.thumbImage)
                    .placeholder(R.drawable.placeholder_16_9)
                    .into(findViewById<CircleImageView>(R.id.ivProfile))
        }

        // Name and username go through displayMyanmarFont separately, so the literal " (@" and ")"
        // around the username are not converted.
        findViewById<TextView>(R.id.tv1).text = MyApp.displayMyanmarFont(data.name)+" (@"+MyApp.displayMyanmarFont(data.username)+")"

        var date: Date? = null
        try{
            // A null createdAt parses an empty string, which throws ParseException and leaves date
            // null.
            date  = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(data.createdAt?:"")
        }catch (e: ParseException){
            // an unparsable date is left as null
        }

        val format = PrettyTime()
        findViewById<TextView>(R.id.tv2).text = "Registered ${format.format(date)} from ${MyApp.displayMyanmarFont(data.ecCollegeName) }"


        // mutableMapOf keeps insertion order, so the detail rows appear in the order the labels
        // are added below, each label at most once.
        val dataList : MutableMap<String,String> = mutableMapOf()
        if(!checkIsNull(data.email)) dataList["E-mail"] = MyApp.displayMyanmarFont(data.email.toString())
        if(!checkIsNull(data.mobileNo)) dataList["Mobile No"] = MyApp.displayMyanmarFont(data.mobileNo.toString())
        if(!checkIsNull(data.ecCollegeName)) dataList["Education College"] = MyApp.displayMyanmarFont(data.ecCollegeName.toString())
        if(!checkIsNull(data.userType)) dataList["User Type"] = MyApp.displayMyanmarFont(data.userTypeName.toString())
        if(data.suitableForEcYear!!.isNotEmpty()) dataList["Year"] = MyApp.displayMyanmarFont(data.suitableForEcYear?.joinToString(", ").toString())
        if(data.subjects!!.isNotEmpty()) {
            val subList: MutableList<String> = mutableListOf()
            // Null subjects and null titles are skipped, so titles "Math", null, "Art" give "Math,
            // Art".
            data.subjects?.forEach {
                it?.title?.let { title ->
                    subList.add(title)
                }
            }
            dataList["Subject"] = MyApp.displayMyanmarFont(subList.joinToString(", "))
        }


        // The Member Since row is added whenever createdAt is non-empty, so an unparsable value
        // still adds the row with an empty value.
        if(!TextUtils.isEmpty(data.createdAt)){
            var date = ""
            try{
                // Reparses createdAt and reformats it as abbreviated month, two-digit day and
                // four-digit year.
                date  = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(data.createdAt?:"").let {
                    SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(it)
                }
            }catch (e: ParseException){
                // an unparsable date is shown as empty
            }
            dataList["Member Since"] =  MyApp.displayMyanmarFont(date)
        }

        findViewById<LinearLayout>(R.id.linearLayout).apply{
            // Clearing first means a repeated call replaces the detail rows instead of stacking a
            // second set.
            removeAllViews()
            addView(MyDynamicUty.userDetailContent(this@ViewUserDetailActivity,dataList))
        }

    }


    /**
     * isNullOrBlank already covers null and empty, so a value made only of spaces also counts as
     * null here.
     */
    private fun checkIsNull(value: String?) : Boolean {
        return value.isNullOrEmpty() || value.isNullOrBlank()
    }



    private fun setupToolbar(){
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.title = ""
            it.setDisplayHomeAsUpEnabled(true)
        }
        // The toolbar's up arrow takes the same path as the system back action.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
