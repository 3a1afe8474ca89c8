/*
 * Function object that installs Ktor's HttpRequestRetry plugin, with its default settings, into
 * client configuration.
 */
package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

internal object RetryPluginInstaller5 : (HttpClientConfig<*>) -> Unit {
    override operator fun invoke(block: HttpClientConfig<*>) {
        block.install(HttpRequestRetry.Plugin)
    }
}
