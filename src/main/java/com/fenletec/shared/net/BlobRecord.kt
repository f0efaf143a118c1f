package com.fenletec.shared.net

/** One stored ciphertext blob. */
data class BlobRecord(val id: Long, val ciphertext: ByteArray, val createdAt: Long)
