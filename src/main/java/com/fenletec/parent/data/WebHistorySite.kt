package com.fenletec.parent.data

/** One site's aggregated access in a retention window (see [WebHistoryDao.sites]). */
data class WebHistorySite(
    val site: String,
    val count: Int,
    val blockedCount: Int,
    val lastSeen: Long,
)
