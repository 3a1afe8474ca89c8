/*
 * Request-builder block that adds the headers from FormAuthHeaders, built with the given
 * DalrenoClient, to each request it is applied to.
 */
package app.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers

internal class SubmitFormLambda(private val client: DalrenoClient) : (HttpRequestBuilder) -> Unit {

    override fun invoke(requestBuilder: HttpRequestBuilder) {
        requestBuilder.apply { headers(FormAuthHeaders(client)) }
    }

}
