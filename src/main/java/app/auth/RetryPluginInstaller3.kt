/*
 * Installs Ktor's HttpRequestRetry with default settings, just as RetryPluginInstaller does.
 */
package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

internal object RetryPluginInstaller3 : (HttpClientConfig<*>) -> Unit {
  override fun invoke(config: HttpClientConfig<*>) {
    config.install(HttpRequestRetry)
  }
}
