package com.fenletec.shared.net

/** One published app release. */
data class AppRelease(
    val packageName: String,
    val versionCode: Long,
    val versionName: String,
    val size: Long,
    val sha256: String,
)
