package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

/** Installs [HttpRequestRetry] on an HTTP client configuration. */
internal object RetryPluginInstaller4 : (HttpClientConfig<*>) -> Unit {
    /**
     * No configuration block is passed, so the plugin's default retry settings apply.
     */
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(HttpRequestRetry)
    }
}
