/*
 * Holds the Gson models of the API's list and single-item answers. ProvideRetrofit's snake_case
 * policy maps JSON keys such as created_at onto camelCase fields such as createdAt, unless a
 * SerializedName sets the key. Every field except MyDummyModel's is nullable with a null default,
 * so a key missing from the JSON leaves null. List answers put their items in data and, where the
 * list is paged, the page number in meta.
 */
package com.pelbedor.elibrary.model

import com.google.gson.annotations.SerializedName

/** Paging information of a list answer. */
data class Meta(val currentPage: Int? = null)

/** A single-item answer such as a resource's or a news item's detail. */
data class ItemModel<T>(val data: T? = null)

/**
 * The tests keep this model in Hawk, and the home test expects its token in an "Authorization:
 * Bearer <token>" header.
 */
data class LoginModel(val token: String? = null)

/**
 * Unlike the other models, its fields are non-null and have no defaults.
 */
data class MyDummyModel(val id: Int, val name: String, val category: String)

/**
 * Both the list and its elements may be null, so a reader has to skip null slides as well as a
 * null list.
 */
data class SlideListModel(val data: List<Data?>? = null) {
    data class Data(
        val id: Int? = null, val title: String? = null, val description: String? = null,
        val mediumImage: String? = null
    )
}

/** One entry of a search filter list (year, subject, licence, format, accessible right). */
data class FilterModel(val data: List<Data>? = null) {
    /**
     * The same id and title pair also serves as the subjects of the resource and user models.
     */
    data class Data(val id: Int? = null, val title: String? = null)
}

/**
 * Article rows carry only id, title and creation time, with meta for paging.
 */
data class ArticleModel(val data: List<Data>? = null, val meta: Meta? = null) {
    data class Data(val id: Int? = null, val title: String? = null, val createdAt: String? = null)
}

/** The resource fields follow the order of LatestResourceModel.Data, then the upload fields. */
data class UploadedResourceListModel(val data: List<Data>? = null, val meta: Meta? = null) {
    /**
     * isLoadingRow and progress stay null unless the server sends is_loading_row or progress, or
     * code copies the row with them set; the profile tests expect any loading row to be gone once
     * a page is done.
     */
    data class Data(
        val id: Int? = null, val title: String? = null, val author: String? = null, val coverImage: String? = null,
        val description: String? = null, val publisher: String? = null, val publishingYear: String? = null,
        val language: String? = null, val edition: String? = null, val isbn: String? = null,
        val totalPage: Int? = null, val fileUrl: String? = null, val fileSize: String? = null,
        val fileType: String? = null, val resourceFormat: String? = null, val license: String? = null,
        val accessibleRight: String? = null, val suitableForEcYear: List<String>? = null,
        val subjects: List<FilterModel.Data>? = null, val keywords: String? = null, val status: String? = null,
        val approved: Int? = null, val featured: Int? = null, val downloadCount: Int? = null,
        val viewCount: Int? = null, val userId: Int? = null, val uploadedBy: String? = null,
        val createdAt: String? = null, val updatedAt: String? = null,
        val approvedAt: String? = null, val approvedBy: String? = null, val rejectReason: String? = null,
        val remark: String? = null, val thumbImage: String? = null, val mediumImage: String? = null,
        val deletedAt: String? = null,
        val isLoadingRow: Boolean? = null, val progress: Int? = null
    )
}

/**
 * Repeats the uploaded-resource fields and adds favouritedAt and favouriteId before the loading
 * fields.
 */
data class FavouriteListModel(val data: List<Data>? = null, val meta: Meta? = null) {
    data class Data(
        val id: Int? = null, val title: String? = null, val author: String? = null, val coverImage: String? = null,
        val description: String? = null, val publisher: String? = null, val publishingYear: String? = null,
        val language: String? = null, val edition: String? = null, val isbn: String? = null,
        val totalPage: Int? = null, val fileUrl: String? = null, val fileSize: String? = null,
        val fileType: String? = null, val resourceFormat: String? = null, val license: String? = null,
        val accessibleRight: String? = null, val suitableForEcYear: List<String>? = null,
        val subjects: List<FilterModel.Data>? = null, val keywords: String? = null, val status: String? = null,
        val approved: Int? = null, val featured: Int? = null, val downloadCount: Int? = null,
        val viewCount: Int? = null, val userId: Int? = null, val uploadedBy: String? = null,
        val createdAt: String? = null, val updatedAt: String? = null,
        val approvedAt: String? = null, val approvedBy: String? = null, val rejectReason: String? = null,
        val remark: String? = null, val thumbImage: String? = null, val mediumImage: String? = null,
        val deletedAt: String? = null, val favouritedAt: String? = null, val favouriteId: Int? = null,
        val isLoadingRow: Boolean? = null, val progress: Int? = null
    )
}

data class ViewUserModel(val data: List<Data>? = null, val meta: Meta? = null) {
    /**
     * Without the two SerializedName keys, the naming policy would look for user_type and
     * user_type_name. The JSON's type and type_name therefore land in userType and userTypeName.
     * The elements of subjects may be null here.
     */
    data class Data(
        val id: Int? = null, val name: String? = null, val username: String? = null, val email: String? = null,
        val mobileNo: String? = null, val thumbImage: String? = null,
        @SerializedName("type") val userType: String? = null,
        @SerializedName("type_name") val userTypeName: String? = null,
        val ecCollegeName: String? = null, val approved: Int? = null,
        val suitableForEcYear: List<String>? = null, val subjects: List<FilterModel.Data?>? = null,
        val createdAt: String? = null, val updatedAt: String? = null
    )
}
