/*
 * Maps the two reported ad actions to their numeric codes.
 */
package com.pelrizo.support.ad.base

/** How a reported ad acts: opens a page (3) or downloads an app (4). */
enum class AdReportType(val value: Int) {
    TYPE_APP_BROWSER(3),
    TYPE_APP_DOWNLOAD(4)
}
