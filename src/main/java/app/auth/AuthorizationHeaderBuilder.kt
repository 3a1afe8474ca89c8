/*
 * Appends the client's authorizationHeader value as the Authorization header of a Ktor headers
 * builder.
 */
package app.auth

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class AuthorizationHeaderBuilder(
    private val auth: PasskeyClient,
) : (HeadersBuilder) -> Unit {
    override fun invoke(builder: HeadersBuilder) {
        builder.append(HttpHeaders.Authorization, auth.authorizationHeader)
    }
}
