/*
 * Function object that adds Ktor's retry plugin to any HttpClient configuration it is applied to.
 */
package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

// Installs HttpRequestRetry with its default configuration.
public object HttpRetryConfig : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(HttpRequestRetry.Plugin)
    }
}
