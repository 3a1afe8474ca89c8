package app.auth

import android.content.Context
import android.util.Base64
import android.util.Log

import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialCustomException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialInterruptedException
import androidx.credentials.exceptions.CreateCredentialNoCreateOptionException
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException
import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

import java.security.SecureRandom

import kotlin.math.abs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

import xyz.dalreno.sdk.ErrorResponse

/**
 * apiKey must have the form "x:y". sandbox selects the base URL for every request.
 */
class PasskeyClient(apiKey: String, sandbox: Boolean, context: Context) {

    companion object {

        /** The value as the content of a JSON string, with quotes and backslashes escaped. */
        private fun jsonText(value: String) = JsonPrimitive(value).toString().removeSurrounding("\"")

        fun loadRegistrationTemplate(rpId: String, rpName: String, userName: String, userDisplayName: String, context: Context): String {
            // A missing asset makes open() throw an IOException, which goes straight to the
            // caller.
            val jsonString = context.assets.open("TestRegFromServer.json")
                .bufferedReader()
                .use { it.readText() }

            val secureRandom = SecureRandom()
            // 64 random bytes make 512 bits, which encode to 86 URL-safe Base64 characters without
            // padding.
            val nonceBytes = ByteArray(64)
            secureRandom.nextBytes(nonceBytes)
            // Encode the nonce as a URL-safe Base64 string (no padding).
            val userId = Base64.encodeToString(
                nonceBytes,
                Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
            )

            //replace user info
            val updateUserInfoJson = jsonString.replace("<userId>", userId)
                .replace("<userName>", jsonText(userName))
                .replace("<userDisplayName>", jsonText(userDisplayName))

            //replace rpId and challenge
            // 32 bytes make 256 bits, which encode to 43 characters without padding.
            val challengeBytes = ByteArray(32)
            secureRandom.nextBytes(challengeBytes)

            // Process each byte in the challenge array
            for (i in challengeBytes.indices) {
                // Check if the byte value is -128 (which is 128 when converted to unsigned)
                if (challengeBytes[i] == (-128).toByte()) {
                    // This makes -128 take the abs path as -127 and come out as 127.
                    challengeBytes[i] = (-127).toByte()
                }
                // Each byte ends in 0..127. Without the -128 step, abs(-128) is 128, and toByte()
                // turns that back into -128. So -5 becomes 5, and both -127 and -128 become 127.
                challengeBytes[i] = abs(challengeBytes[i].toInt()).toByte()
            }

            val challenge = Base64.encodeToString(
                challengeBytes,
                Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
            )

            // The names are JSON-escaped and rpId is inserted verbatim, and replace() swaps every
            // occurrence of a placeholder. A placeholder missing from the template leaves the text
            // unchanged.
            return updateUserInfoJson
                .replace("<challenge>", challenge)
                .replace("<rpId>", rpId)
                .replace("<rpName>", jsonText(rpName))
        }
    }

    internal val authorizationHeader: String
    private val credentialManager: CredentialManager
    private val baseUrl: String
    private val context: Context

    /**
     * Reading this before createPasskey has stored a result throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var passkeyDetails: UserKeyDetails

    init {
        // The key must contain exactly one ":". Only the part after it is sent, so "a:b" gives
        // "Bearer b", while "a:b:c" or "ab" throws.
        val keyStr = apiKey.split(":")
        if (keyStr.size == 2) {
            authorizationHeader = "Bearer ${keyStr[1]}"
            credentialManager = CredentialManager.create(context)
            this@PasskeyClient.context = context
            // Both base URLs end in "/", so every path below is appended without a leading slash.
            baseUrl = System.getProperty("dalreno.baseUrl") ?: if (sandbox) "https://sandbox.acme.example/v1/" else "https://api.acme.example/v1/"
        } else {
            throw Exception("Invalid API key.")
        }
    }

    fun loadAuthenticationTemplate(rpId: String, challenge: String): String {
        // The challenge is inserted exactly as the server returned it.
        val jsonString = context.assets.open("TestAuthFromServer.json")
            .bufferedReader()
            .use { it.readText() }

        //replace rpId and challenge
        return jsonString
            .replace("<rpId>", rpId)
            .replace("<challenge>", challenge)
    }

    /** fetch passkey (credential object) from Android SDK  **/
    suspend fun fetchPasskeyCredential(
        requestJson: String, // from authentication options
        ctx: Context
    ): PublicKeyCredential {
        val getPublicKeyCredentialOption = GetPublicKeyCredentialOption(
            requestJson = requestJson)

        // The request holds only the public-key option, so the password and other credential types
        // are not offered.
        val getCredRequest = GetCredentialRequest(listOf(getPublicKeyCredentialOption))
        // A GetCredentialException reaches the caller as it is, so that loginWithPasskey can tell
        // a device without a passkey by its type.
        val result = credentialManager.getCredential(
                request = getCredRequest,
                context = ctx,
            )

        //check if it is PublicKeyCredential
        val credential = result.credential
        // Any credential type other than a public key ends the fetch with an exception.
        if (credential !is PublicKeyCredential) {
            //didnt work
            //throw exception
            throw Exception("Please disable custom credentials through this endpoint.")
        } else {
            return credential
        }
    }

    /**
     * Authenticates an existing user using Passkeys and retrieves their wallet details.
     *
     * This function is an alternative to [createPasskey] for users who have already registered a Passkey
     * and wallet. It initiates the authentication process using the device's Passkey Manager.
     * If successful, it combines the key details fetched from the
     * `client/passkeys/whoAmIChallenge`, `client/passkeys/whoAmIResponse` and `client/passkeys/{id}`
     * endpoints to return a [LoginResult] containing the user's [UserKeyDetails].
     *
     * If a request to the backend fails, the [LoginResult] will indicate failure
     * and include an error message.
     *
     * @param rpId The Relying Party ID (typically your domain) associated with the Passkey.
     * @return A [LoginResult] object indicating the success or failure of the login attempt,
     * and containing the [UserKeyDetails] if successful.
     */
    suspend fun loginWithPasskey(rpId: String): LoginResult {
        //first get a challenge so can create a credential object
        lateinit var turnkeyChallenge: String

        try {
            // Status codes are checked by hand below.
            HttpClient(CIO) { expectSuccess = false }
                .use { client ->

                val response: HttpResponse =
                    client.post("${baseUrl}client/passkeys/whoAmIChallenge") {
                        header(HttpHeaders.Authorization, authorizationHeader)
                    }

                // The body is read as text before the status check, so the same string can be
                // decoded either as ErrorResponse or as the success type.
                val responseBodyString: String = response.body()
                if (response.status.value !in 200..299) {
                    //unpack error
                    val errorResponse = Json.decodeFromString<ErrorResponse>(responseBodyString)
                    //tell user
                    throw Exception(errorResponse.message)
                }

                val challengeObj: TurnkeyChallenge = Json.decodeFromString(responseBodyString)
                turnkeyChallenge = challengeObj.challenge

            }
        } catch(e: Exception) { //get chall failure error
            // Any failure here returns a failed result, including a network error or an error body
            // that is not a valid ErrorResponse. turnkeyChallenge is then never read.
            return LoginResult(false, null, "Error retrieving challenge for user for login. Error message: ${e.message}")
        }

        //now have chall, rpId from testing location
        //now get current credentials for an account
        val requestJson = loadAuthenticationTemplate(rpId, turnkeyChallenge)
        // res is assigned only on the success path, because every catch branch returns.
        lateinit var res: LoginPasskeyCredentials
        try {
            val credential = fetchPasskeyCredential(requestJson, context)
            res = Json.decodeFromString(credential.authenticationResponseJson)
        } catch (e: GetCredentialException) {
            //if not exists, tell user to register with a passkey
            if (e.type == "TYPE_NO_CREDENTIAL") {
                return LoginResult(false, null, "No matching credential for this user. Please register a passkey for this user to login.")
            } else {
                return LoginResult(false, null, "Error authenticating the user with their passkey: ${e.message}")
            }
        }


        // The assertion fields are copied from the authenticator's JSON into the body that the
        // backend verifies.
        val turnkeyPayload = Stamp(res.response.authenticatorData, res.response.clientDataJSON, res.rawId, res.response.signature)

        //now send the signed stamp to the backend
        try {
            // id is filled by the first request, and the second request builds its URL from it, so
            // these two calls must stay in this order.
            lateinit var id: TurnkeyIdResponse

            HttpClient(CIO) { expectSuccess = false }
                .use { client ->

                    val response = client.post("${baseUrl}client/passkeys/whoAmIResponse") {
                        header(HttpHeaders.Authorization, authorizationHeader)
                        contentType(ContentType.Application.Json)
                        setBody(Json.encodeToString(StampRequest.serializer(), StampRequest(turnkeyPayload)))
                    }

                    val responseBodyString: String = response.body()
                    if (response.status.value !in 200..299) {
                        //unpack error
                        val errorResponse =
                            Json.decodeFromString<ErrorResponse>(responseBodyString)
                        //tell user
                        throw Exception(errorResponse.message)
                    }

                    id = Json.decodeFromString(responseBodyString)
                }


            HttpClient(CIO) { expectSuccess = false }
                .use { client ->

                    val response =
                        client.get("${baseUrl}client/passkeys/${id.organizationId}") {
                            header(HttpHeaders.Authorization, authorizationHeader)
                        }

                    val responseBodyString: String = response.body()
                    if (response.status.value !in 200..299) {
                        //unpack error
                        val errorResponse =
                            Json.decodeFromString<ErrorResponse>(responseBodyString)
                        //tell user
                        throw Exception(errorResponse.message)
                    }

                    val idObj: TurnkeyKeyResponse =
                        Json.decodeFromString(responseBodyString)
                    // use is inline, so this returns from loginWithPasskey, and the client is
                    // still closed on the way out.
                    return LoginResult(
                        true,
                        UserKeyDetails(
                            suborganizationId = id.organizationId,
                            keyId = idObj.keyId,
                            keyAddress = idObj.keyAddress,
                            userName = id.username,
                            walletId = idObj.walletId
                        ),
                        null
                    )
                }

        } catch (e: Exception) { //get stamp failure error
            return LoginResult(false, null, "An exception occurred when registering the user with Acme services. Error: ${e.message}")
        }
    }

    /** returns true if created passkey, false otherwise.  **/
    suspend fun createPasskey(requestJson: String,
                              rpName: String): CreatePasskeyResult {

        // The default Json rejects any key that CreatePasskeyInput does not declare. A parse
        // failure here is thrown before any prompt is shown and is not caught in this function.
        val inputValues : CreatePasskeyInput = Json.decodeFromString<CreatePasskeyInput>(requestJson)

        // With preferImmediatelyAvailableCredentials set, the call fails, rather than falling back
        // to other options, when no provider can create a passkey right away. That failure arrives
        // as CreateCredentialNoCreateOptionException.
        val request = CreatePublicKeyCredentialRequest(
            requestJson = requestJson,
            preferImmediatelyAvailableCredentials = true
        )

        val result = try {
            credentialManager.createCredential(
                request = request,
                context = context,
            )
        } catch (e: CreateCredentialException) {
            // Each branch only logs. The caller gets false and e.message, and never learns the
            // exception type.
            when (e) {
                is CreatePublicKeyCredentialDomException -> {
                    Log.e("Auth", "An error occurred when creating your passkey. Please check logs for details.")
                }
                is CreateCredentialCancellationException -> {
                    Log.e("Auth", "The user intentionally canceled the operation to create the passkey. Please check logs for details.")
                }
                is CreateCredentialInterruptedException -> {
                    Log.e("Auth", "The operation to create the passkey was interrupted. Please retry the call, or check logs for details.")
                }
                is CreateCredentialProviderConfigurationException -> {
                    Log.e("Auth", "Your app is missing the provider configuration dependency. Please check logs for details.")
                }
                is CreateCredentialUnknownException -> {
                    Log.e("Auth", "An unknown error occurred while creating the passkey. Please check logs for details.")
                }
                is CreateCredentialCustomException -> {
                    Log.e("Auth", "An unknown error occurred from a 3rd party SDK. Please check logs for details.")
                }
                is CreateCredentialNoCreateOptionException -> {
                    Log.e("Auth", "No create options found. Please make sure you are logged into your Google account on your Android device and have a screen lock or biometric set up to enable passkeys.")
                }
                else -> {
                    Log.e("Auth", "An unknown error occurred when creating the passkey. Please check logs for details.")
                }
            }
            return CreatePasskeyResult(false, null, e.message)
        }

        // A public-key request is expected to return this type. Any other type throws
        // ClassCastException here, outside the try block below.
        val credential = result as CreatePublicKeyCredentialResponse

        val passkeyCredential: CreatePasskeyCredentials = Json.decodeFromString(credential.registrationResponseJson)

        val attestationInfo = Attestation(passkeyCredential.response.attestationObject,
            passkeyCredential.response.clientDataJSON, passkeyCredential.rawId,
            listOf("AUTHENTICATOR_TRANSPORT_INTERNAL"))

        val urlToCreatePasskey = baseUrl + "client/passkeys"

        //send the passkey info to the backend
        try {
            HttpClient(CIO) { expectSuccess = false }
                .use { client ->

                    // Construct the JSON payload
                    val payload = CreateTurnkeyRequest(rpName, inputValues.challenge, attestationInfo)

                    val response: HttpResponse = client.post(urlToCreatePasskey) {
                        headers {
                            append(HttpHeaders.Authorization, authorizationHeader)
                        }
                        contentType(ContentType.Application.Json)
                        setBody(Json.encodeToString(CreateTurnkeyRequest.serializer(), payload))
                    }

                    val responseBodyString: String = response.body()
                    val statusCode = response.status.value

                    if (statusCode !in 200..299) {
                        // Only 4xx bodies are decoded as ErrorResponse. Other failures put the raw
                        // body in the message, since it may not be JSON.
                        if (statusCode in 400..499) {
                            //some bad request
                            val errorResponse = Json.decodeFromString<ErrorResponse>(responseBodyString)
                            throw Exception(
                                "Client new account request failed with code $statusCode and message ${errorResponse.message}")
                        } else {
                            throw Exception(
                                "Client new account request failed with code $statusCode. Response body: $responseBodyString")
                        }
                    }

                    val keyDetails : UserKeyDetails = Json.decodeFromString(responseBodyString)
                    // This is the only place passkeyDetails is assigned, so it holds a value only
                    // after a createPasskey call gets this far.
                    passkeyDetails = keyDetails
                    // passkeyDetails and keyDetails are the same object, so the returned
                    // keyDetails also carries this userName.
                    passkeyDetails.userName = inputValues.user.name
                    return CreatePasskeyResult(true, keyDetails, null)
                }
        } catch (e: Exception) {
            // Decode failures and non-2xx statuses both end up here as a failed result.
            return CreatePasskeyResult(false, null, "createPasskey encountered an error sending passkey to Acme services: ${e.message}")
        }
    }
}
