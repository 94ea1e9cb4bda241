package com.pelbedor.elibrary.uty.download

/** Hawk keys of the download records. */
enum class MyDownloadEnum {
    DOWNLOADED_DATA_MODEL
}

/** A downloaded resource file. */
data class DownloadedDataModel(val filePath: String? = null, val title: String? = null)
