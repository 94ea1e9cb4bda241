package com.pelbedor.elibrary.adpt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbedor.docagov.uty.itf.MyAdapterOnLoadMoreListener
import com.pelbedor.docagov.uty.itf.MyRecyclerViewRowClickListener
import com.pelbedor.elibrary.R
import com.squareup.picasso.Picasso

/**
 * Shared base of the list adapters: rows of an optional image and a title, and a loading row for the items
 * [isLoadingRow] marks. Binding the last row while more data is available and none is loading calls the
 * load-more listener once; [notifyDataChanged] ends that loading.
 */
open class MyBaseAdapter<T>(
    private val list: List<T>,
    private val listener: MyRecyclerViewRowClickListener,
    private val title: (T) -> String?,
    private val image: ((T) -> String?)? = null,
    private val isLoadingRow: (T) -> Boolean = { false }
) : RecyclerView.Adapter<MyBaseAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.ivImage)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    }

    private var loadMoreListener: MyAdapterOnLoadMoreListener? = null
    private var isLoading = false
    private var moreDataAvailable = true
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false)
        // A vertical list gives each row its whole width; a horizontal one keeps the row's own width.
        if ((parent as RecyclerView).layoutManager?.canScrollVertically() == true) {
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position == list.size - 1 && moreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true
            loadMoreListener?.onLoadMore()
        }
        val item = list[position]
        val loading = isLoadingRow(item)
        holder.tvTitle.text = if (loading) holder.itemView.context.getString(R.string.loading) else title(item)
        holder.ivImage.visibility = if (loading || image == null) View.GONE else View.VISIBLE
        val url = if (loading) null else image?.invoke(item)
        if (url.isNullOrEmpty()) {
            holder.ivImage.setImageResource(R.drawable.placeholder_16_9)
        } else {
            Picasso.get().load(url).placeholder(R.drawable.placeholder_16_9).into(holder.ivImage)
        }
        holder.itemView.setOnClickListener(if (loading) null else View.OnClickListener {
            selectedPosition = holder.adapterPosition
            listener.onRowClicked(selectedPosition)
        })
    }

    fun setLoadMoreListener(loadMoreListener: MyAdapterOnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    fun setMoreDataAvailable(moreDataAvailable: Boolean) {
        this.moreDataAvailable = moreDataAvailable
    }

    fun isMoreDataAvailable() = moreDataAvailable

    /** The position of the row tapped last. */
    fun selectedItem() = selectedPosition

    fun notifyDataChanged() {
        notifyDataSetChanged()
        isLoading = false
    }
}
