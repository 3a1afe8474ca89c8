/*
 * Ktor client configuration block that installs HttpRequestRetry with its default settings and
 * nothing else.
 */
package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

internal object DefaultHttpClientConfigLambda : (HttpClientConfig<*>) -> Unit {

    override fun invoke(config: HttpClientConfig<*>) {
        config.apply{
            install(HttpRequestRetry)
        }
    }
}
