package com.pelbedor.elibrary.uty

/** Hawk keys of the search filter lists and of the saved filter selections. */
enum class FilterEnum {
    FilterYearStudyTeaching, FilterSubject, FilterLicense, FilterResourceFormat, AccessibleRight,
    SelectedHistoryLicensePosition, SelectedHistoryResourceFormatPosition
}

/** What the resource form is opened for. */
enum class ResourceEnum {
    ResourceUpload
}
