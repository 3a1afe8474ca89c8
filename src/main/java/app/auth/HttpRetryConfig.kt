package app.auth

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry

// Installs HttpRequestRetry with its default configuration.
public object HttpRetryConfig : kotlin.jvm.functions.Function1<HttpClientConfig<*>, kotlin.Unit> {
    /**
     * Used as an HttpClient configuration block that adds retrying and nothing else.
     */
    override fun invoke(config0: HttpClientConfig<*>): kotlin.Unit {
        config0.install(HttpRequestRetry.Plugin)
        return Unit
    }
}
