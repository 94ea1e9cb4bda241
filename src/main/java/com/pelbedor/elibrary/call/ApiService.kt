/*
 * Declares the Retrofit endpoints that the activities call through MyBaseActivity.apiService. Each
 * takes a header map, which Retrofit adds as request headers; the shown callers build it with
 * headers(). Observable endpoints return a parsed model, while Completable ones only report
 * success or failure, which MyBaseActivity.call turns into a Unit result.
 */
package com.pelbedor.elibrary.call

import com.pelbedor.elibrary.model.ArticleModel
import com.pelbedor.elibrary.model.FavouriteListModel
import com.pelbedor.elibrary.model.FilterModel
import com.pelbedor.elibrary.model.ItemModel
import com.pelbedor.elibrary.model.LoginModel
import com.pelbedor.elibrary.model.SlideListModel
import com.pelbedor.elibrary.model.UploadedResourceListModel
import com.pelbedor.elibrary.model.ViewUserModel
import com.pelbedor.elibrary.model.home.FeatureResourceModel
import com.pelbedor.elibrary.model.home.LatestResourceModel
import com.pelbedor.elibrary.model.home.MeModel
import com.pelbedor.elibrary.model.home.NewsAndAnnouncementModel
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The e-library REST API. Lists answer {"data": [...], "meta": {"current_page": N}}; errors are HTTP 422. */
interface ApiService {
    /**
     * The body carries the username and password. The returned LoginModel is stored, and its token
     * feeds the Authorization header.
     */
    @POST("login")
    fun callLogin(@HeaderMap headers: Map<String, String>, @Body body: Map<String, String>): Observable<LoginModel>

    @GET("slides")
    fun callSlideList(@HeaderMap headers: Map<String, String>): Observable<SlideListModel>

    @GET("resources/featured")
    fun callFeatureResource(@HeaderMap headers: Map<String, String>): Observable<FeatureResourceModel>

    /**
     * Paged through the page query parameter.
     */
    @GET("resources/latest")
    fun callLatestResource(@HeaderMap headers: Map<String, String>, @Query("page") page: Int): Observable<LatestResourceModel>

    /**
     * Takes no page, so the whole pending list comes back in one answer.
     */
    @GET("resources/pending")
    fun callPendingResourceList(@HeaderMap headers: Map<String, String>): Observable<LatestResourceModel>

    /**
     * {id} is replaced by the given id, and the answer wraps one resource in ItemModel.
     */
    @GET("resources/{id}")
    fun callResourceDetail(@HeaderMap headers: Map<String, String>, @Path("id") id: Int): Observable<ItemModel<LatestResourceModel.Data>>

    @POST("resources")
    fun callUploadResource(@HeaderMap headers: Map<String, String>, @Body body: Map<String, String>): Completable

    /**
     * An empty-body PUT whose success is only the absence of an error.
     */
    @PUT("resources/{id}/approve")
    fun callApproveResource(@HeaderMap headers: Map<String, String>, @Path("id") id: Int): Completable

    /**
     * Every map entry becomes a query parameter, so the caller chooses the filters or paging.
     */
    @GET("news")
    fun callNewsAndAnnouncement(@HeaderMap headers: Map<String, String>, @QueryMap param: Map<String, String>): Observable<NewsAndAnnouncementModel>

    @GET("news/{id}")
    fun callNewsDetail(@HeaderMap headers: Map<String, String>, @Path("id") id: Int): Observable<ItemModel<NewsAndAnnouncementModel.Data>>

    @GET("me")
    fun callMe(@HeaderMap headers: Map<String, String>): Observable<MeModel>

    /**
     * Returns the updated profile, which the caller stores in place of the old one.
     */
    @PUT("me")
    fun callUpdateMe(@HeaderMap headers: Map<String, String>, @Body body: Map<String, String>): Observable<MeModel>

    @POST("me/password")
    fun callChangePassword(@HeaderMap headers: Map<String, String>, @Body body: Map<String, String>): Completable

    @GET("me/uploads")
    fun callUploadedResourceList(@HeaderMap headers: Map<String, String>, @Query("page") page: Int): Observable<UploadedResourceListModel>

    @GET("me/favourites")
    fun callFavouriteList(@HeaderMap headers: Map<String, String>, @Query("page") page: Int): Observable<FavouriteListModel>

    /**
     * The filter endpoints all return FilterModel lists.
     */
    @GET("filters/year-study-teaching")
    fun callYearStudyTeachingList(@HeaderMap headers: Map<String, String>): Observable<FilterModel>

    @GET("filters/subjects")
    fun callSubjectList(@HeaderMap headers: Map<String, String>): Observable<FilterModel>

    @GET("filters/licenses")
    fun callLicenseList(@HeaderMap headers: Map<String, String>): Observable<FilterModel>

    @GET("filters/resource-formats")
    fun callResourceFormatList(@HeaderMap headers: Map<String, String>): Observable<FilterModel>

    @GET("filters/accessible-rights")
    fun callAccessibleRight(@HeaderMap headers: Map<String, String>): Observable<FilterModel>

    @GET("users")
    fun callUserList(@HeaderMap headers: Map<String, String>, @Query("page") page: Int): Observable<ViewUserModel>

    /**
     * The body map is typed Int because approved is a number: 1 approves and 2 blocks.
     */
    @PUT("users/{id}")
    fun callUpdateUser(@HeaderMap headers: Map<String, String>, @Path("id") id: Int, @Body body: Map<String, Int>): Completable

    @GET("articles")
    fun callArticleList(@HeaderMap headers: Map<String, String>, @Query("page") page: Int): Observable<ArticleModel>

    /**
     * Only the title is sent; the caller reloads the list to see the new article.
     */
    @POST("articles")
    fun callAddArticle(@HeaderMap headers: Map<String, String>, @Body body: Map<String, String>): Completable
}
