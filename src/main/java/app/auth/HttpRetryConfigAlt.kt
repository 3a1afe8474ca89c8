package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

// Installs HttpRequestRetry with its default configuration.
public object HttpRetryConfigAlt : kotlin.jvm.functions.Function1<HttpClientConfig<*>, kotlin.Unit> {
    /**
     * Same effect as HttpRetryConfig, and either can configure an HttpClient.
     */
    override fun invoke(config1: HttpClientConfig<*>): kotlin.Unit {
        config1.install(HttpRequestRetry.Plugin)
        return Unit
    }
}
