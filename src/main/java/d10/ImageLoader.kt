package d10

import okhttp3.OkHttpClient

/** Loads remote pictures (thumbnails of streamed items) through the given HTTP client. */
object ImageLoader {
    var httpClient: OkHttpClient? = null
        private set

    @JvmStatic
    fun setHttpClient(client: OkHttpClient) {
        httpClient = client
    }
}
