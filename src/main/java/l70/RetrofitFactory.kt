package l70

import ay.HttpClientHolder
import my.NetworkConfig

/** Makes the network service from NetworkConfig's builder, on the shared HTTP client. */
object RetrofitFactory {
    @JvmStatic
    fun create(): Any = NetworkService(NetworkConfig.builder?.factory?.kind ?: 0, HttpClientHolder.client)

    class NetworkService(val kind: Int, val client: okhttp3.OkHttpClient)
}
