/*
 * Adds a form-urlencoded Content-Type and the session's authorization value to a Ktor headers
 * builder, applied as a (HeadersBuilder) -> Unit function.
 */
package app.auth

import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class FormAuthHeaders(private val session: DalrenoClient) : (HeadersBuilder) -> Unit {
    override fun invoke(builder: HeadersBuilder) {
        builder.append(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded.toString())
        builder.append(HttpHeaders.Authorization, session.authorization)
    }
}
