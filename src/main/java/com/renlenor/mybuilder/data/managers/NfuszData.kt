package com.renlenor.mybuilder.data.managers

import com.google.gson.annotations.SerializedName

/**
 * Where uploaded videos go: the S3 bucket and its credentials, the public base URL of an upload
 * (with a {uuid} placeholder), and the secret that signs a video's metadata. A null s3Endpoint
 * means AWS's own.
 */
class NfuszData(
    @SerializedName("shared_secret") val sharedSecret: String? = null,
    @SerializedName("base_url") val baseUrl: String? = null,
    @SerializedName("access_key") val accessKey: String = "",
    @SerializedName("secret_key") val secretKey: String = "",
    @SerializedName("bucket") val bucket: String = "",
    @SerializedName("s3_endpoint") val s3Endpoint: String? = null
)
