package ay

import okhttp3.OkHttpClient

/** The one HTTP client the app's streams and pictures share. */
object HttpClientHolder {
    @JvmStatic
    val client: OkHttpClient by lazy { OkHttpClient() }
}
