/*
 * Binds each list model to MyBaseAdapter by fixing which field is the title, which is the image
 * URL and whether a row is the loading placeholder. All rows share the base adapter's layout,
 * paging and click handling.
 */
package com.pelbedor.elibrary.adpt

import com.pelbedor.docagov.uty.itf.MyRecyclerViewRowClickListener
import com.pelbedor.elibrary.model.FavouriteListModel
import com.pelbedor.elibrary.model.MyDummyModel
import com.pelbedor.elibrary.model.UploadedResourceListModel
import com.pelbedor.elibrary.model.home.FeatureResourceModel
import com.pelbedor.elibrary.model.home.LatestResourceModel
import com.pelbedor.elibrary.model.home.NewsAndAnnouncementModel
import com.pelbedor.elibrary.uty.download.DownloadedDataModel

/**
 * There is no loading-row check, so every featured item binds as a normal row.
 */
class FeatureResourceAdapter(list: List<FeatureResourceModel.Data>, listener: MyRecyclerViewRowClickListener) :
    MyBaseAdapter<FeatureResourceModel.Data>(list, listener, { it.title }, { it.coverImage })

/**
 * isLoadingRow is compared with true, so a null flag counts as a normal row.
 */
class LatestResourceAdapterNew(list: List<LatestResourceModel.Data>, listener: MyRecyclerViewRowClickListener) :
    MyBaseAdapter<LatestResourceModel.Data>(list, listener, { it.title }, { it.coverImage }, { it.isLoadingRow == true })

class NewsAndAnnouncementAdapter(list: List<NewsAndAnnouncementModel.Data>, listener: MyRecyclerViewRowClickListener) :
    MyBaseAdapter<NewsAndAnnouncementModel.Data>(list, listener, { it.title }, { it.thumbImage }, { it.isLoadingRow == true })

class UploadedResourceListAdapter(list: List<UploadedResourceListModel.Data>, listener: MyRecyclerViewRowClickListener) :
    MyBaseAdapter<UploadedResourceListModel.Data>(list, listener, { it.title }, { it.coverImage }, { it.isLoadingRow == true })

class FavouriteListAdapter(list: List<FavouriteListModel.Data>, listener: MyRecyclerViewRowClickListener) :
    MyBaseAdapter<FavouriteListModel.Data>(list, listener, { it.title }, { it.coverImage }, { it.isLoadingRow == true })

/**
 * An image lambda that returns null keeps the image visible with the placeholder. The title puts
 * name and category on two lines.
 */
class UploadedAdapter(list: List<MyDummyModel>, listener: MyRecyclerViewRowClickListener) :
    MyBaseAdapter<MyDummyModel>(list, listener, { it.name + "\n" + it.category }, { null })

/**
 * With no image lambda at all, the image view stays hidden.
 */
class DownloadedDataAdapter(list: List<DownloadedDataModel>, listener: MyRecyclerViewRowClickListener) :
    MyBaseAdapter<DownloadedDataModel>(list, listener, { it.title })
