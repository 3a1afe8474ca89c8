/*
 * Adds Ktor's HttpRequestRetry plugin, with its default settings, to an HttpClient configuration.
 */
package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

internal object RetryPluginInstaller : (HttpClientConfig<*>) -> Unit {
  override fun invoke(config: HttpClientConfig<*>) {
    config.install(HttpRequestRetry)
  }
}
