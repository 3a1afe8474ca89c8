/*
 * Signs a message through a two-step server exchange confirmed by a passkey. sign first posts the
 * message to get a challenge, then hands that challenge to the PasskeyClient to prompt the user.
 * It turns the returned assertion into a Stamp and posts the stamp, the same message and the
 * challenge's prevTime to receive the signature string. The constructor fields are read on each
 * call, so changing them affects later signings.
 */
package app.auth

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import xyz.dalreno.sdk.ErrorResponse

class PasskeySigner(
    var suborganizationId: String,
    var keyId: String,
    keyAddress: String,
    var domain: String,
    var authHeader: String,
    var apiEndpoint: String,
    val passkeyManager: PasskeyClient,
) {
    /**
     * Starts true and is only checked by sign, so setting it false makes sign fail before any
     * network call.
     */
    var initialized = true

    suspend fun sign(message: String, context: Context): String {
        if (!initialized) throw Exception("Northwind Signer not initialized. Please make sure the user is logged in!")

        // apiEndpoint is joined with no separator, so it must end with "/" for the request path to
        // form correctly.
        val challengeUrl = "${apiEndpoint}client/passkeys/signChallenge"
        // Each request gets its own client, which the finally block closes whether the call
        // succeeds or throws.
        val challengeClient = HttpClient(CIO) { }
        // Assigned inside the try block, and every failure path there rethrows, so the later read
        // of challenge always sees a value.
        lateinit var challengeResponse: ChallengeResponse
        try {
            val response = challengeClient.post(challengeUrl) {
                header(HttpHeaders.Authorization, authHeader)
                contentType(ContentType.Application.Json)
                setBody(Json.encodeToString(SignChallengeRequest.serializer(), SignChallengeRequest(suborganizationId, keyId, message)))
            }
            val body = response.body<String>()
            // Non-2xx responses carry an error payload from the server
            if (response.status.value !in 200 until 300) {
                // Only statuses 200 through 299 pass, so a 404 body is decoded as ErrorResponse
                // here. If that body does not decode, the decode error is what gets wrapped
                // instead.
                val error = Json.decodeFromString<ErrorResponse>(body)
                throw Exception(error.message)
            }
            challengeResponse = Json.decodeFromString<ChallengeResponse>(body)
        } catch (e: Exception) {
            // This also catches the exception thrown for a non-2xx status, so the server's message
            // ends up after this prefix.
            throw Exception("Got exception fetching signature challenge: " + e.message)
        } finally {
            challengeClient.close()
        }

        // Create a passkey prompt for authentication using the challenge
        val option = passkeyManager.loadAuthenticationTemplate(domain, challengeResponse.challenge)
        lateinit var loginCredentials: LoginPasskeyCredentials
        try {
            // Failures from the passkey prompt and from parsing its JSON both end up wrapped by
            // the same message below.
            val passkeyResult = passkeyManager.fetchPasskeyCredential(option, context)

            // Parse the passkey response
            loginCredentials = Json.decodeFromString<LoginPasskeyCredentials>(passkeyResult.authenticationResponseJson)
        } catch (e: Exception) {
            throw Exception("Error authenticating user for signing message with message " + e.message)
        }

        // Pull out each bit of information for passing into the signing webapi
        val rawId = loginCredentials.rawId
        val clientDataJson = loginCredentials.response.clientDataJSON
        val authenticatorData = loginCredentials.response.authenticatorData
        val signature = loginCredentials.response.signature

        // The assertion fields are passed on unchanged, with rawId used as the credential id.
        val stamp = Stamp(
            authenticatorData = authenticatorData,
            clientDataJson = clientDataJson,
            credentialId = rawId,
            signature = signature
        )

        // Make another request to the server to sign the message
        val signUrl = "${apiEndpoint}client/passkeys/signResponse"
        val signClient = HttpClient(CIO) { }
        lateinit var signatureResponse: SignatureResponse
        try {
            val response = signClient.post(signUrl) {
                header(HttpHeaders.Authorization, authHeader)
                contentType(ContentType.Application.Json)
                // Sends back prevTime from the challenge response together with the same
                // suborganizationId, keyId and message used for the challenge.
                setBody(
                    Json.encodeToString(
                        SignatureRequest.serializer(),
                        SignatureRequest(stamp, suborganizationId, keyId, message, challengeResponse.prevTime)
                    )
                )
            }
            val body = response.body<String>()
            if (response.status.value !in 200 until 300) {
                val error = Json.decodeFromString<ErrorResponse>(body)
                throw Exception(error.message)
            }
            signatureResponse = Json.decodeFromString<SignatureResponse>(body)
        } catch (e: Exception) {
            throw Exception("Got exception fetching signature: " + e.message)
        } finally {
            signClient.close()
        }
        // Reached only when the second request returned 2xx and its body decoded as
        // SignatureResponse.
        return signatureResponse.signature
    }
}
