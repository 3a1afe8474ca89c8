/*
 * Behaves the same as HttpRetryConfig: applying it to a Ktor HttpClient configuration installs the
 * retry plugin.
 */
package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

// Installs HttpRequestRetry with its default configuration.
public object HttpRetryConfigAlt : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(HttpRequestRetry.Plugin)
    }
}
