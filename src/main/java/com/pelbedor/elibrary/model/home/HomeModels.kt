/*
 * Holds the Gson models behind the home screen's sections and the signed-in user's own record.
 * They follow the same conventions as the other models: every field is nullable with a null
 * default, and snake_case keys map to camelCase fields. Only the latest-resource and news models
 * carry meta, which fits MoreFragment paging those two lists but not the featured one.
 */
package com.pelbedor.elibrary.model.home

import com.pelbedor.elibrary.model.FilterModel
import com.pelbedor.elibrary.model.Meta

/**
 * A featured card needs only id, title, author and cover. There is no meta because the featured
 * call is not paged.
 */
data class FeatureResourceModel(val data: List<Data>? = null) {
    data class Data(
        val id: Int? = null, val title: String? = null, val author: String? = null, val coverImage: String? = null
    )
}

/**
 * Unlike the uploaded and favourite rows, these have no approval, remark or progress fields;
 * isLoadingRow stays null unless set.
 */
data class LatestResourceModel(val data: List<Data>? = null, val meta: Meta? = null) {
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
        val isLoadingRow: Boolean? = null
    )
}

/**
 * The home test expects a news tap to pass this id to NewAndAnnouncementDetail.
 */
data class NewsAndAnnouncementModel(val data: List<Data>? = null, val meta: Meta? = null) {
    data class Data(
        val id: Int? = null, val title: String? = null, val description: String? = null,
        val thumbImage: String? = null, val mediumImage: String? = null, val category: String? = null,
        val status: String? = null, val author: String? = null, val slug: String? = null,
        val viewCount: Int? = null, val publishedAt: String? = null, val createdBy: String? = null,
        val createdAt: String? = null, val updatedAt: String? = null,
        val isLoadingRow: Boolean? = null
    )
}

/**
 * data holds one object rather than a list; the tests read username and mobileNo of the copy
 * stored in Hawk after sign-in and after an edit.
 */
data class MeModel(val data: Data? = null) {
    data class Data(
        val id: Int? = null, val name: String? = null, val username: String? = null, val email: String? = null,
        val mobileNo: String? = null, val thumbImage: String? = null, val type: String? = null,
        val typeName: String? = null, val ecCollegeName: String? = null, val createdAt: String? = null,
        val flags: Flags? = null
    )

    /**
     * The flags are Ints, not Booleans. The profile tests show more or fewer profile buttons
     * depending on the account.
     */
    data class Flags(
        val showApprovalRequestsPage: Int? = null, val showManageResourcesPage: Int? = null,
        val showManageUsersPage: Int? = null
    )
}
