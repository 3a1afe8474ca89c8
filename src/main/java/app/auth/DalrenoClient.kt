/*
 * Binds a device passkey to a backend player account, then runs that account's wallet reads and
 * contract calls over HTTP. register or login first runs a passkey ceremony through PasskeyClient.
 * It then gets or creates the player's account and wallet through fetchWallet, stores the key in a
 * PasskeySigner and sets loggedIn. The player and address fields plus the signer are the session
 * state every later call reads, so those calls need a successful register or login first. Each
 * request builds and closes its own Ktor CIO client, and contract calls go build, sign, submit,
 * then poll until a terminal status.
 */
package app.auth

import android.content.Context
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.http.contentType
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import xyz.dalreno.sdk.AATransaction
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.ErrorResponse
import xyz.dalreno.sdk.GetAssetsResponse
import xyz.dalreno.sdk.GetBalancesResponse
import xyz.dalreno.sdk.GetTransactionResponse
import xyz.dalreno.sdk.DalrenoClientException
import xyz.dalreno.sdk.DalrenoClientInterface
import xyz.dalreno.sdk.DalrenoErrorCode
import xyz.dalreno.sdk.DalrenoLoginException
import xyz.dalreno.sdk.DalrenoRegisterException
import xyz.dalreno.sdk.NoPasskeyException
import xyz.dalreno.sdk.UserDetails
import xyz.dalreno.sdk.Wallet
import xyz.dalreno.sdk.WalletList

/**
 * Construction fails fast on a malformed key, so every live instance has its authorization header,
 * base URL and passkey client set. domain is used as the passkey relying party id and name as its
 * display name.
 */
class DalrenoClient(
    apiKey: String,
    val blockchainType: BlockchainType,
    useSandbox: Boolean,
    val domain: String,
    val name: String,
    context: Context
) : DalrenoClientInterface {
    /**
     * Only ever assigned true, since the init block throws instead of leaving it false.
     */
    val initialized: Boolean
    /**
     * Header value sent on every backend request; internal, so other classes in the module can
     * read it.
     */
    internal val authorization: String
    private val baseUrl: String
    /**
     * A single passkey client is reused for register, login and signing for the whole life of the
     * instance.
     */
    private val passkeyClient: PasskeyClient
    /**
     * Assigned only by a successful register or login; reading it earlier, for example from logout
     * or buildAndSubmitTransaction, throws UninitializedPropertyAccessException.
     */
    private lateinit var dalrenoPasskeySigner: PasskeySigner

    /**
     * Session fields written by register and login and cleared by logout; the wallet, asset,
     * balance and transaction calls read playerId and loggedIn from here rather than taking them
     * as arguments.
     */
    var playerId = ""
    var userId = ""
    var nonCustodialAddress = ""
    var accountAddress = ""
    var loggedIn = false

    init {
        // The key must contain exactly one colon: "abc:xyz" yields the header "Bearer xyz", while
        // "abc" or "a:b:c" throws. The full key, both parts included, still goes to PasskeyClient.
        val splitKey = apiKey.split(":")
        if (splitKey.size == 2) {
            authorization = "Bearer ${splitKey[1]}"
            // A JVM system property, when set, overrides the sandbox-or-production choice; both
            // built-in values end in a slash because request paths are appended directly.
            baseUrl = System.getProperty("dalreno.baseUrl") ?: if (useSandbox) "https://sandbox.api.example/v1/" else "https://api.example/v1/"
            passkeyClient = PasskeyClient(apiKey, useSandbox, context = context)
            initialized = true
        } else {
            throw DalrenoClientException("Invalid API key")
        }
    }

    override fun isInitialized(): Boolean {
        return this.initialized
    }

    /**
     * Creates a new passkey, links it to the player's backend account (creating that account if
     * needed) and opens a session. It returns true or throws; it never returns false.
     */
    override suspend fun register(
        playerId: String,
        userName: String,
        appName: String,
        context: Context
    ): Boolean {
        val payload =
            PasskeyClient.loadRegistrationTemplate(rpId = domain, rpName = name, userName = userName, userDisplayName = userName, context = context)
        // The registration template uses userName for both the user name and the display name, and
        // appName is passed on to the passkey client.
        val result = passkeyClient.createPasskey(payload, appName)
        if (!result.success) {
            throw DalrenoRegisterException("DalrenoClient Register failed with exception: ${result.error}")
        }

        // A successful result is assumed to carry data, so a success with null data throws
        // NullPointerException.
        val keyDetails = result.data!!

        // Set before fetchWallet because, when the account does not exist yet, fetchWallet sends
        // this field as the account's non-custodial address.
        nonCustodialAddress = keyDetails.keyAddress

        // A failure here leaves the passkey created and nonCustodialAddress set, but loggedIn
        // stays false.
        try {
            val wallet = fetchWallet(playerId)
            accountAddress = wallet.account_address
        } catch (e: Exception) {
            throw DalrenoRegisterException("DalrenoClient Register failed to create a Dalreno Account for user with exception: ${e.message}")
        }

        // These session fields are committed only after the account lookup succeeds, so a failed
        // registration leaves playerId and userId unchanged.
        this.playerId = playerId
        userId = keyDetails.keyId

        // key details without a wallet id are rejected
        keyDetails.walletId as String
        // The signer takes the current key and endpoint values; logout later blanks them on this
        // same object.
        this.dalrenoPasskeySigner = PasskeySigner(
            suborganizationId = keyDetails.suborganizationId,
            keyId = userId,
            keyAddress = nonCustodialAddress,
            domain = domain,
            authHeader = authorization,
            apiEndpoint = baseUrl,
            passkeyManager = passkeyClient,
        )

        loggedIn = true
        return true
    }

    /**
     * Authenticates with an existing passkey for the relying party, then loads or creates the
     * player's account. Failures of the account step surface as DalrenoRegisterException, not
     * DalrenoLoginException, so callers must handle both.
     */
    override suspend fun login(playerId: String): Boolean {
        val result = passkeyClient.loginWithPasskey(rpId = domain)
        if (!result.success) {
            val noPasskeyException = "No matching credential for this user. Please register a passkey for this user to login."
            // A missing passkey is detected by exact string equality on the error text. Any change
            // to that message turns it into a generic DalrenoLoginException.
            if (result.error == noPasskeyException) {
                throw NoPasskeyException(result.error)
            }

            throw DalrenoLoginException("DalrenoClient Login failed with exception: ${result.error}")
        }

        // Same assumption as in register: a successful result must have data, or this throws
        // NullPointerException.
        val keyDetails = result.data!!
        // get-or-create dalreno account
        try {
            // As in register, a missing account is created on the fly, and any failure here leaves
            // loggedIn false.
            val wallet = fetchWallet(playerId)
            accountAddress = wallet.account_address
        } catch (e: Exception) {
            throw DalrenoRegisterException("DalrenoClient Register failed to fetch the Dalreno Account for user with exception: ${e.message}")
        }

        this.playerId = playerId
        userId = keyDetails.keyId
        nonCustodialAddress = keyDetails.keyAddress

        // key details without a wallet id are rejected
        keyDetails.walletId as String
        this.dalrenoPasskeySigner = PasskeySigner(
            suborganizationId = keyDetails.suborganizationId,
            keyId = userId,
            keyAddress = nonCustodialAddress,
            domain = domain,
            authHeader = authorization,
            apiEndpoint = baseUrl,
            passkeyManager = passkeyClient,
        )

        loggedIn = true
        return true
    }

    override fun isLoggedIn(): Boolean {
        return loggedIn
    }

    /**
     * Throws unless logged in, then fetches the wallet again on every call rather than using a
     * cached one. Each call therefore costs at least one network round trip and can create the
     * account if the lookup reports the user missing.
     */
    override suspend fun getLoggedInUserDetails(): UserDetails {
        if (!this.loggedIn) {
            throw DalrenoLoginException("Please log into the Dalreno Client to see user details")
        }

        val wallet = fetchWallet(this.playerId)
        return UserDetails(
            inGamePlayerId = this.playerId,
            dalrenoAddress = this.accountAddress,
            dalrenoWallet = wallet
        )
    }

    /**
     * Needs a prior successful register or login, since it writes through the lateinit signer. The
     * signer object is kept and blanked field by field, and passkeyClient is untouched, so a later
     * login builds a fresh signer.
     */
    override fun logout() {
        nonCustodialAddress = ""
        accountAddress = ""
        userId = ""
        playerId = ""
        dalrenoPasskeySigner.suborganizationId = ""
        dalrenoPasskeySigner.keyId = ""
        dalrenoPasskeySigner.domain = ""
        dalrenoPasskeySigner.authHeader = ""
        dalrenoPasskeySigner.apiEndpoint = ""
        dalrenoPasskeySigner.initialized = false
        loggedIn = false
    }

    /**
     * Returns the player's wallet for this client's blockchain type, creating the account when the
     * backend reports the user missing. It first sends a GET for the wallets and picks the match
     * on 2xx. On a 4xx USER_DOES_NOT_EXIST it posts a form to create the account and fetches the
     * wallets again. Any failure along the way becomes DalrenoClientException.
     */
    private suspend fun fetchWallet(playerId: String): Wallet {
        val walletsUrl = "${baseUrl}client/accounts/${playerId}/wallets"

        // expectSuccess = false lets non-2xx responses reach the status checks below instead of
        // throwing inside Ktor. The retry plugin repeats a request up to 3 more times on 5xx with
        // growing waits, so only a still-failing 5xx reaches the final else branch.
        val client = HttpClient(CIO) {
            expectSuccess = false

            install(HttpRequestRetry) {
                retryOnServerErrors(maxRetries = 3)
                exponentialDelay()
            }
        }

        val wallet = try {
            // 1. Try to get existing wallets
            val getWalletsResponse = client.get(walletsUrl) {
                header(HttpHeaders.Authorization, authorization)
                method = HttpMethod.Get
            }

            val getWalletsResponseBody = getWalletsResponse.body<String>()
            val statusCode = getWalletsResponse.status.value

            // The status range picks the branch: 2xx parses wallets, 4xx parses an error body, and
            // anything else throws with the raw body.
            if (statusCode in 200..299) {
                // Success: parse wallets and look for the matching blockchain type
                val walletList = Json.decodeFromString<WalletList>(getWalletsResponseBody)
                // Yields null when no wallet matches the blockchain type; that null becomes the
                // "Failed to create wallet" exception after the try.
                walletList.wallets.firstOrNull { it.blockchain_type == this.blockchainType }
            } else if (statusCode in 400..499) {
                // Non-2xx response
                val errorResponse = Json.decodeFromString<ErrorResponse>(getWalletsResponseBody)
                // The error code is matched by name after uppercasing, so "user_does_not_exist"
                // becomes USER_DOES_NOT_EXIST. A code with no matching enum constant makes valueOf
                // throw IllegalArgumentException, which is caught and wrapped below.
                val code = DalrenoErrorCode.valueOf(errorResponse.code.uppercase())

                if (code == DalrenoErrorCode.USER_DOES_NOT_EXIST) {
                    // 2. Create new client account
                    val playerResponse = client.submitForm(
                        url = "${baseUrl}client/accounts",
                        formParameters = Parameters.build {
                            append("email", "")
                            append("in_game_player_id", playerId)
                            // Read from the instance, so register has to set nonCustodialAddress
                            // before calling this method. blockchain_type is sent as the enum
                            // constant's name.
                            append("non_custodial_address", this@DalrenoClient.nonCustodialAddress)
                            append("blockchain_type", this@DalrenoClient.blockchainType.name)
                        }
                    ) {
                        headers {
                            append(HttpHeaders.Authorization, authorization)
                        }
                    }

                    val playerResponseBody = playerResponse.body<String>()
                    val newStatusCode = playerResponse.status.value

                    // Only a 2xx account creation leads to the refetch. The refetch body is
                    // decoded as a wallet list directly, so an error body there fails decoding and
                    // is wrapped like the other failures.
                    if (newStatusCode in 200..299) {
                        // 3. Refetch the wallets for this new account
                        val newGetWalletsResponse = client.get(walletsUrl) {
                            headers {
                                append(HttpHeaders.Authorization, authorization)
                            }
                            method = HttpMethod.Get
                        }

                        val newGetWalletsResponseBody = newGetWalletsResponse.body<String>()
                        val newDataWalletList =
                            Json.decodeFromString<WalletList>(newGetWalletsResponseBody)

                        newDataWalletList.wallets.firstOrNull { it.blockchain_type == this.blockchainType }
                    } else if (newStatusCode in 400..499) {
                        val newErrorResponse =
                            Json.decodeFromString<ErrorResponse>(playerResponseBody)
                        throw Exception("Client new account request failed with code $newStatusCode and message: ${newErrorResponse.message}")
                    } else {
                        // Something else is wrong
                        throw Exception("Client new account request failed with code $newStatusCode. Response body: $playerResponseBody")
                    }
                } else {
                    // Any other 4xx error is unexpected here
                    throw Exception(errorResponse.message)
                }
            } else {
                // Non 4xx error
                throw Exception("The getWallet request failed for user $playerId on ${this.blockchainType}. Error response: $getWalletsResponseBody")
            }
        } catch (e: Exception) {
            // Every failure in the lookup, create or refetch steps is rethrown as
            // DalrenoClientException. The client is closed on every path.
            throw DalrenoClientException(e)
        } finally {
            // Runs on success and on every thrown path, so the per-call client never outlives this
            // method.
            client.close()
        }

        // The null check sits outside the try, so this exception is thrown directly rather than
        // wrapped a second time.
        return wallet
            ?: throw DalrenoClientException("Failed to create wallet for player $playerId on ${this.blockchainType}")
    }

    /**
     * Requires login. Any non-2xx status, network error or decode failure becomes a
     * DalrenoClientException with a fixed message, and the cause is not attached.
     */
    override suspend fun getAssets(): GetAssetsResponse {
        if (!this.loggedIn) {
            throw DalrenoLoginException("Please log in to the Dalreno Client to access your wallet!")
        }

        val getAssetsUrl = "${baseUrl}client/accounts/${this.playerId}/assets"
        val client = HttpClient(CIO) {
            expectSuccess = false

            install(HttpRequestRetry) {
                retryOnServerErrors(maxRetries = 3)
                exponentialDelay()
            }
        }

        try {
            val response = client.get(getAssetsUrl) {
                headers {
                    append(HttpHeaders.Authorization, authorization)
                }
                method = HttpMethod.Get
            }

            val responseBody = response.body<String>()

            // The bare Exception only jumps to the catch below, which replaces it.
            if (response.status.value in 200..299) {
                return Json.decodeFromString<GetAssetsResponse>(responseBody)
            } else {
                throw Exception()
            }
        } catch (e: Exception) {
            throw DalrenoClientException("Error getting assets for player id $playerId")
        } finally {
            client.close()
        }
    }

    /**
     * Same shape as getAssets: a login check, a per-call retrying client, a 2xx body decoded, and
     * everything else collapsed into one DalrenoClientException.
     */
    override suspend fun getBalances(): GetBalancesResponse {
        if (!this.loggedIn) {
            throw DalrenoLoginException("Please log in to the Dalreno Client to access your wallet!")
        }

        val getBalancesUrl = "${baseUrl}client/accounts/${this.playerId}/balances"
        val client = HttpClient(CIO) {
            expectSuccess = false

            install(HttpRequestRetry) {
                retryOnServerErrors(maxRetries = 3)
                exponentialDelay()
            }
        }

        try {
            val response = client.get(getBalancesUrl) {
                headers {
                    append(HttpHeaders.Authorization, authorization)
                }
                method = HttpMethod.Get
            }

            val responseBody = response.body<String>()

            if (response.status.value in 200..299) {
                return Json.decodeFromString<GetBalancesResponse>(responseBody)
            } else {
                throw Exception()
            }
        } catch (e: Exception) {
            throw DalrenoClientException("Error getting balances for player ${this.playerId}")
        } finally {
            client.close()
        }
    }

    /**
     * The URL uses only transactionId and not playerId, though a login is still required.
     */
    override suspend fun getTransaction(
        transactionId: String
    ): GetTransactionResponse {
        if (!this.loggedIn) {
            throw DalrenoLoginException("Please log in to the Dalreno Client to access your wallet!")
        }

        val getTransactionUrl = "${baseUrl}client/transactions/${transactionId}"

        // No retry plugin is installed here, so a single 5xx or network error fails the call. The
        // polling loop in buildAndSubmitTransaction calls this each round, and such a failure ends
        // the poll with an exception.
        val client = HttpClient(CIO)
        try {
            val response = client.get(getTransactionUrl) {
                headers {
                    append(HttpHeaders.Authorization, authorization)
                }
                method = HttpMethod.Get
            }

            val responseBody = response.body<String>()

            if (response.status.value in 200..299) {
                return Json.decodeFromString<GetTransactionResponse>(responseBody)
            } else {
                throw Exception()
            }
        } catch (e: Exception) {
            throw DalrenoClientException("Error getting transaction with id $transactionId")
        } finally {
            client.close()
        }
    }

    /**
     * Posts the form to url to build a transaction, signs its tx_hash with the passkey signer,
     * submits the signed transaction as JSON and polls until it finishes. It reads
     * dalrenoPasskeySigner without checking loggedIn, so it needs a prior register or login.
     * Errors are thrown as plain Exception with a message naming the step that failed.
     */
    suspend fun buildAndSubmitTransaction(
        url: String,
        parameters: Parameters,
        context: Context
    ): GetTransactionResponse {

        val buildClient = HttpClient(CIO) {
            expectSuccess = false

            install(HttpRequestRetry) {
                retryOnServerErrors(maxRetries = 3)
                // Build requests retry on 5xx after 500 ms plus up to 200 ms of random jitter, and
                // honour a Retry-After header when present.
                constantDelay(500, 200, true)
            }
        }

        val buildResult = try {
            val response = buildClient.submitForm(
                url = url,
                formParameters = parameters
            ) {
                headers {
                    append(HttpHeaders.Authorization, this@DalrenoClient.authorization)
                }
                method = HttpMethod.Post
            }

            val responseBody = response.body<String>()
            val statusCode = response.status.value

            if (statusCode in 200..299) {
                Json.decodeFromString<BuildTransactionResponse>(responseBody)
            } else if (statusCode in 400..499) {
                val errorResponse = Json.decodeFromString<ErrorResponse>(responseBody)
                throw Exception("build transaction request failed with code $statusCode and message ${errorResponse.message}")
            } else {
                // Handle non-4xx errors here
                throw Exception("build transaction request failed with code $statusCode. Response body: $responseBody")
            }
        } catch (e: Exception) {
            // Wrapped as a plain Exception, keeping only the message. callContract turns it into
            // DalrenoClientException.
            throw Exception("Build transaction failed with message: ${e.message}")
        } finally {
            buildClient.close()
        }

        // Reached only after the build step produced a decoded response, since every other path
        // threw.
        val transaction: AATransaction = buildResult.transaction

        try {
            // The signature is written onto the built transaction object, which is then sent as
            // signed_tx.
            transaction.signature = dalrenoPasskeySigner.sign(message = buildResult.tx_hash, context = context)
        } catch (e: Exception) {
            throw Exception("Error fetching signature for the transaction: ${e.message}")
        }

        // submit transaction
        val submitTransactionUrl = "${baseUrl}client/transactions"
        // tx_id from the build response ties this submission to the transaction the backend built.
        val submitReq = SubmitTransactionRequest(
            from_in_game_player_id = this.playerId,
            signed_tx = transaction,
            blockchain_type = this.blockchainType,
            tx_id = buildResult.tx_id
        )

        val submitClient = HttpClient(CIO) {
            expectSuccess = false

            install(HttpRequestRetry) {
                retryOnServerErrors(maxRetries = 3)
                exponentialDelay()
            }
        }

        val submitResponse: SubmitTransactionResponse = try {
            val response = submitClient.post(submitTransactionUrl) {
                headers {
                    append(HttpHeaders.Authorization, this@DalrenoClient.authorization)

                    contentType(ContentType.Application.Json)
                }
                // Unlike the form-encoded build step, the submission is a JSON body encoded with
                // the explicit serializer.
                setBody(Json.encodeToString(SubmitTransactionRequest.serializer(), submitReq))
                method = HttpMethod.Post
            }

            val responseBody = response.body<String>()
            val statusCode = response.status.value

            if (statusCode in 200..299) {
                Json.decodeFromString<SubmitTransactionResponse>(responseBody)
            } else if (statusCode in 400..499) {
                val errorResponse = Json.decodeFromString<ErrorResponse>(responseBody)
                throw Exception("submit transaction request failed with code $statusCode and message ${errorResponse.message}")
            } else {
                // Handle non-4xx errors here
                throw Exception("submit transaction request failed with code $statusCode. Response body: $responseBody")
            }
        } catch (e: Exception) {
            throw Exception("Submit transaction failed with message: ${e.message}")
        } finally {
            submitClient.close()
        }

        // poll transaction
        var currentTransactionStatus = getTransaction(submitResponse.txId)
        // Statuses are compared after uppercasing, so "complete" or "Failed" also end the loop.
        val completeStatus = "COMPLETE"
        val failedStatus = "FAILED"

        // The loop ends only on COMPLETE or FAILED and checks again every 3 seconds. A FAILED
        // transaction is returned, not thrown, so callers must read its status themselves.
        while (true) {
            val status = currentTransactionStatus.status.uppercase()
            if (status == completeStatus) {
                break
            }
            if (status == failedStatus) {
                break
            }
            Log.d("_transact", "Polling transaction: ${Json.encodeToString(GetTransactionResponse.serializer(), currentTransactionStatus)}")
            delay(3_000)
            currentTransactionStatus = getTransaction(submitResponse.txId)
        }

        Log.d("_transact", "Transaction finished: ${Json.encodeToString(GetTransactionResponse.serializer(), currentTransactionStatus)}")

        return currentTransactionStatus
    }

    /**
     * Requires login. Builds the form for a contract call from the session's player id and
     * blockchain type and runs it through buildAndSubmitTransaction against the contract endpoint.
     */
    override suspend fun callContract(
        targetAddress: String,
        value: String,
        calldata: String,
        sponsorGas: Boolean,
        context: Context
    ): GetTransactionResponse {
        if (!this.loggedIn) {
            throw DalrenoLoginException("Please log in to the Dalreno Client to access your wallet!")
        }

        val parameters = Parameters.build {
            append("from_in_game_player_id", this@DalrenoClient.playerId)
            append("target_address", targetAddress)
            append("value", value)
            append("calldata", calldata)
            append("blockchain_type", this@DalrenoClient.blockchainType.name)
            // Sent as "true" or "false".
            append("sponsor_gas", sponsorGas.toString().lowercase())
        }

        val url = "${baseUrl}client/transactions/contract"

        try {
            // Every failure from build, sign, submit or polling is rethrown as
            // DalrenoClientException with the original message.
            return buildAndSubmitTransaction(url = url, parameters = parameters, context = context)
        } catch (e: Exception) {
            // Only the message survives; the original exception type and stack trace are dropped.
            throw DalrenoClientException("callContract failed with error: ${e.message}")
        }
    }
}
