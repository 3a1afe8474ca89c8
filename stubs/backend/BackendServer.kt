// Stand-in for the Dalreno account backend, which can't be reached from here: a small working
// replacement on 127.0.0.1, written from the SDK's own calls. Every route the SDK calls, state in
// memory; passkey stamps and transaction signatures are verified with the keys that registration
// brought. Whoever starts it gives players assets and tokens through its plain calls.
package backend

import app.auth.BuildTransactionResponse
import app.auth.ChallengeResponse
import app.auth.CreateTurnkeyRequest
import app.auth.SignChallengeRequest
import app.auth.SignatureRequest
import app.auth.SignatureResponse
import app.auth.Stamp
import app.auth.StampRequest
import app.auth.SubmitTransactionRequest
import app.auth.SubmitTransactionResponse
import app.auth.TurnkeyChallenge
import app.auth.TurnkeyIdResponse
import app.auth.TurnkeyKeyResponse
import app.auth.UserKeyDetails
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import xyz.dalreno.sdk.AATransaction
import xyz.dalreno.sdk.Asset
import xyz.dalreno.sdk.BigNumber
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.ERC20Token
import xyz.dalreno.sdk.ErrorResponse
import xyz.dalreno.sdk.GetAssetsResponse
import xyz.dalreno.sdk.GetBalancesResponse
import xyz.dalreno.sdk.GetTransactionResponse
import xyz.dalreno.sdk.NativeToken
import xyz.dalreno.sdk.Status
import xyz.dalreno.sdk.Wallet
import xyz.dalreno.sdk.WalletList

/** The backend for API keys whose second part is [secret]; [baseUrl] is what the SDK is pointed at. */
class BackendServer(private val secret: String) : AutoCloseable {
    private class ApiError(val status: Int, val code: String, message: String) : Exception(message)

    private class SubOrganization(
        val id: String, val name: String, val userId: String, val credentialId: String,
        val passkey: PublicKey, val signingKey: KeyPair, val keyId: String, val keyAddress: String, val walletId: String,
    )

    private class SignChallenge(val subOrganization: SubOrganization, val message: String, val prevTime: String)

    private class Player(val nonCustodialAddress: String, val wallets: MutableList<Wallet>)

    private class Transaction(
        val txId: String, val playerId: String, val chain: BlockchainType, val value: BigInteger, val target: String,
        val unsigned: AATransaction, val txHash: String,
    ) {
        var signatureValid: Boolean? = null
        var status = Status.INITIALIZING
        var onChainId: String? = null
        var receipt: String? = null
        var error: String? = null
    }

    private val random = SecureRandom()
    private val base64Url = Base64.getUrlEncoder().withoutPadding()
    private val subOrganizations = mutableMapOf<String, SubOrganization>()
    private val whoAmIChallenges = mutableSetOf<String>()
    private val signChallenges = mutableMapOf<String, SignChallenge>()
    private val players = mutableMapOf<String, Player>()
    private val assets = mutableMapOf<String, MutableList<Asset>>()
    private val erc20Tokens = mutableMapOf<String, MutableList<ERC20Token>>()
    private val nativeTokens = mutableMapOf<String, MutableList<NativeToken>>()
    private val transactions = mutableMapOf<String, Transaction>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1/"

    init {
        server.createContext("/v1/") { exchange -> handle(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    /** Gives [playerId] an asset, listed by client/accounts/{player}/assets. */
    @Synchronized
    fun giveAsset(playerId: String, asset: Asset) {
        assets.getOrPut(playerId) { mutableListOf() }.add(asset)
    }

    /** Gives [playerId] an ERC20 token balance, listed by client/accounts/{player}/balances. */
    @Synchronized
    fun giveErc20Token(playerId: String, token: ERC20Token) {
        erc20Tokens.getOrPut(playerId) { mutableListOf() }.add(token)
    }

    /** Gives [playerId] a native balance on [token]'s chain, the one that contract calls spend. */
    @Synchronized
    fun giveNativeToken(playerId: String, token: NativeToken) {
        val held = nativeTokens.getOrPut(playerId) { mutableListOf() }
        held.removeAll { it.blockchain_type == token.blockchain_type }
        held.add(token)
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $secret") {
                throw ApiError(401, "auth_failed", "The API key is not valid")
            }
            200 to route(exchange.requestMethod, exchange.requestURI.rawPath.removePrefix("/v1/").split("/")
                .map { URLDecoder.decode(it, "UTF-8") }, exchange.requestBody.readBytes().decodeToString())
        } catch (e: ApiError) {
            e.status to encode(ErrorResponse.serializer(),
                ErrorResponse("invalid_request_error", e.message.orEmpty(), e.code, UUID.randomUUID().toString()))
        } catch (e: Exception) {
            400 to encode(ErrorResponse.serializer(),
                ErrorResponse("invalid_request_error", e.message.orEmpty(), "invalid_parameter", UUID.randomUUID().toString()))
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, body: String): String = when {
        method == "POST" && path == listOf("client", "passkeys") -> createSubOrganization(decode(CreateTurnkeyRequest.serializer(), body))
        method == "POST" && path == listOf("client", "passkeys", "whoAmIChallenge") ->
            encode(TurnkeyChallenge.serializer(), TurnkeyChallenge(newChallenge().also { whoAmIChallenges.add(it) }))
        method == "POST" && path == listOf("client", "passkeys", "whoAmIResponse") -> whoAmI(decode(StampRequest.serializer(), body).stamp)
        method == "POST" && path == listOf("client", "passkeys", "signChallenge") -> signChallenge(decode(SignChallengeRequest.serializer(), body))
        method == "POST" && path == listOf("client", "passkeys", "signResponse") -> signResponse(decode(SignatureRequest.serializer(), body))
        method == "GET" && path.size == 3 && path[1] == "passkeys" -> {
            val subOrganization = subOrganizations[path[2]] ?: throw ApiError(404, "object_does_not_exist", "No sub-organization ${path[2]}")
            encode(TurnkeyKeyResponse.serializer(),
                TurnkeyKeyResponse(subOrganization.keyId, subOrganization.keyAddress, subOrganization.walletId))
        }
        method == "POST" && path == listOf("client", "accounts") -> createAccount(form(body))
        method == "GET" && path.size == 4 && path[1] == "accounts" -> account(path[2], path[3])
        method == "POST" && path == listOf("client", "transactions", "contract") -> buildTransaction(form(body))
        method == "POST" && path == listOf("client", "transactions") -> submitTransaction(decode(SubmitTransactionRequest.serializer(), body))
        method == "GET" && path.size == 3 && path[1] == "transactions" -> lookUpTransaction(path[2])
        else -> throw ApiError(404, "not_found", "No route $method ${path.joinToString("/")}")
    }

    private fun createSubOrganization(request: CreateTurnkeyRequest): String {
        val clientData = clientData(request.attestation.clientDataJson)
        if (clientData["type"] != "webauthn.create" || clientData["challenge"] != request.challenge) {
            throw ApiError(400, "auth_failed", "The attestation does not answer this challenge")
        }
        val passkey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(fromBase64Url(request.attestation.attestationObject)))
        val signingKey = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val subOrganization = SubOrganization(
            UUID.randomUUID().toString(), request.subOrgName, UUID.randomUUID().toString(), request.attestation.credentialId,
            passkey, signingKey, UUID.randomUUID().toString(), address(signingKey.public.encoded), UUID.randomUUID().toString(),
        )
        subOrganizations[subOrganization.id] = subOrganization
        return encode(UserKeyDetails.serializer(), UserKeyDetails(subOrganization.id, subOrganization.keyId,
            subOrganization.keyAddress, walletId = subOrganization.walletId))
    }

    private fun whoAmI(stamp: Stamp): String {
        val subOrganization = verify(stamp) { challenge -> whoAmIChallenges.remove(challenge) }
        return encode(TurnkeyIdResponse.serializer(),
            TurnkeyIdResponse(subOrganization.id, subOrganization.name, subOrganization.userId, subOrganization.name))
    }

    private fun signChallenge(request: SignChallengeRequest): String {
        val subOrganization = subOrganizations[request.suborganization_id]?.takeIf { it.keyId == request.key_id }
            ?: throw ApiError(404, "object_does_not_exist", "No key ${request.key_id} in ${request.suborganization_id}")
        val challenge = newChallenge()
        val prevTime = System.currentTimeMillis().toString()
        signChallenges[challenge] = SignChallenge(subOrganization, request.message, prevTime)
        return encode(ChallengeResponse.serializer(), ChallengeResponse(challenge, prevTime))
    }

    private fun signResponse(request: SignatureRequest): String {
        val subOrganization = verify(request.stamp) { challenge ->
            val issued = signChallenges[challenge]
            val matches = issued != null && issued.subOrganization.id == request.suborganizationId &&
                issued.subOrganization.keyId == request.keyId && issued.message == request.message && issued.prevTime == request.prevTime
            matches.also { if (it) signChallenges.remove(challenge) }
        }
        val signer = Signature.getInstance("SHA256withECDSA")
        signer.initSign(subOrganization.signingKey.private)
        signer.update(request.message.toByteArray())
        return encode(SignatureResponse.serializer(), SignatureResponse(hex(signer.sign())))
    }

    /** The stamp's credential must be known, its challenge accepted by [issued], its signature good. */
    private fun verify(stamp: Stamp, issued: (String) -> Boolean): SubOrganization {
        val subOrganization = subOrganizations.values.firstOrNull { it.credentialId == stamp.credentialId }
            ?: throw ApiError(401, "auth_failed", "Unknown passkey credential")
        val challenge = clientData(stamp.clientDataJson)["challenge"].orEmpty()
        if (!issued(challenge)) {
            throw ApiError(401, "auth_failed", "The stamp does not answer a challenge issued here")
        }
        val verifier = Signature.getInstance("SHA256withECDSA")
        verifier.initVerify(subOrganization.passkey)
        verifier.update(fromBase64Url(stamp.authenticatorData) + sha256(fromBase64Url(stamp.clientDataJson)))
        if (!verifier.verify(fromBase64Url(stamp.signature))) {
            throw ApiError(401, "auth_failed", "The stamp's signature does not verify")
        }
        return subOrganization
    }

    private fun createAccount(form: Map<String, String>): String {
        val playerId = form.getValue("in_game_player_id")
        val chain = BlockchainType.valueOf(form.getValue("blockchain_type"))
        if (playerId in players) {
            throw ApiError(409, "user_already_exists", "Player $playerId already has an account")
        }
        val wallet = Wallet(chain, address(ByteArray(32).also { random.nextBytes(it) }), "false", "0", playerId)
        players[playerId] = Player(form.getValue("non_custodial_address"), mutableListOf(wallet))
        return encode(Wallet.serializer(), wallet)
    }

    private fun account(playerId: String, what: String): String {
        if (playerId.isBlank()) {
            throw ApiError(400, "invalid_parameter", "in_game_player_id is blank")
        }
        val player = players[playerId] ?: throw ApiError(404, "user_does_not_exist", "No account for player $playerId")
        return when (what) {
            "wallets" -> encode(WalletList.serializer(), WalletList(player.wallets.toList()))
            "assets" -> assets[playerId].orEmpty().let { encode(GetAssetsResponse.serializer(), GetAssetsResponse(it.size, it)) }
            "balances" -> {
                val erc20 = erc20Tokens[playerId].orEmpty()
                val native = nativeTokens[playerId].orEmpty()
                encode(GetBalancesResponse.serializer(), GetBalancesResponse(erc20.size, erc20, native.size, native))
            }
            else -> throw ApiError(404, "not_found", "No route $what")
        }
    }

    private fun buildTransaction(form: Map<String, String>): String {
        val playerId = form.getValue("from_in_game_player_id")
        val chain = BlockchainType.valueOf(form.getValue("blockchain_type"))
        val wallet = players[playerId]?.wallets?.firstOrNull { it.blockchain_type == chain }
            ?: throw ApiError(404, "user_does_not_exist", "Player $playerId has no wallet on $chain")
        val valueText = form.getValue("value")
        val value = if (valueText.startsWith("0x")) BigInteger(valueText.drop(2), 16) else BigInteger(valueText)
        val callData = form.getValue("calldata")
        val nonce = transactions.values.count { it.playerId == playerId && it.chain == chain }
        val gas = { amount: Long -> BigNumber("0x" + amount.toString(16), "BigNumber") }
        val unsigned = AATransaction(
            wallet.account_address, gas(nonce.toLong()), "0x", callData,
            gas(21_000L + 16L * callData.length), gas(100_000), gas(21_000), gas(1_000_000_000), gas(1_000_000_000),
            if (form["sponsor_gas"] == "true") address(wallet.account_address.toByteArray()) else "0x", "",
        )
        val txHash = hex(sha256(encode(AATransaction.serializer(), unsigned).toByteArray()))
        val transaction = Transaction(UUID.randomUUID().toString(), playerId, chain, value, form.getValue("target_address"), unsigned, txHash)
        transactions[transaction.txId] = transaction
        return encode(BuildTransactionResponse.serializer(), BuildTransactionResponse(transaction.txId, unsigned, txHash))
    }

    private fun submitTransaction(request: SubmitTransactionRequest): String {
        val transaction = transactions[request.tx_id]?.takeIf { it.playerId == request.from_in_game_player_id }
            ?: throw ApiError(404, "object_does_not_exist", "No transaction ${request.tx_id} for ${request.from_in_game_player_id}")
        val subOrganization = subOrganizations.values.firstOrNull { it.keyAddress == players[transaction.playerId]?.nonCustodialAddress }
        val verifier = Signature.getInstance("SHA256withECDSA")
        transaction.signatureValid = subOrganization != null && runCatching {
            verifier.initVerify(subOrganization.signingKey.public)
            verifier.update(transaction.txHash.toByteArray())
            verifier.verify(fromHex(request.signed_tx.signature))
        }.getOrDefault(false)
        return encode(SubmitTransactionResponse.serializer(), SubmitTransactionResponse(transaction.txId))
    }

    /** Each look-up of a submitted transaction moves it on: pending, then complete or failed. */
    private fun lookUpTransaction(txId: String): String {
        val transaction = transactions[txId] ?: throw ApiError(404, "object_does_not_exist", "No transaction $txId")
        if (transaction.signatureValid != null && transaction.status == Status.INITIALIZING) {
            transaction.status = Status.PENDING_ON_CHAIN
        } else if (transaction.status == Status.PENDING_ON_CHAIN) {
            settle(transaction)
        }
        return encode(GetTransactionResponse.serializer(), GetTransactionResponse(
            transaction.chain, txId, transaction.status.name, 0, transaction.onChainId, transaction.receipt, transaction.error))
    }

    private fun settle(transaction: Transaction) {
        val held = nativeTokens.getOrPut(transaction.playerId) { mutableListOf() }
        val native = held.firstOrNull { it.blockchain_type == transaction.chain }
        val balance = native?.balance?.toBigInteger() ?: BigInteger.ZERO
        transaction.error = when {
            transaction.signatureValid != true -> "The transaction's signature does not verify"
            transaction.value > balance -> "Value ${transaction.value} exceeds the native balance $balance"
            else -> null
        }
        if (transaction.error != null) {
            transaction.status = Status.FAILED
            return
        }
        if (native != null) {
            held[held.indexOf(native)] = native.copy(balance = (balance - transaction.value).toString())
        }
        transaction.status = Status.COMPLETE
        transaction.onChainId = hex(sha256((transaction.txHash + transaction.txId).toByteArray()))
        transaction.receipt = "{\"success\":true,\"sender\":\"${transaction.unsigned.sender}\",\"to\":\"${transaction.target}\",\"value\":\"${transaction.value}\"}"
    }

    private fun newChallenge(): String = base64Url.encodeToString(ByteArray(32).also { random.nextBytes(it) })

    private fun clientData(base64: String): Map<String, String> =
        Json.parseToJsonElement(fromBase64Url(base64).decodeToString()).jsonObject.mapValues { it.value.jsonPrimitive.content }

    private fun form(body: String): Map<String, String> = body.split("&").filter { it.isNotEmpty() }.associate {
        val (key, value) = (it.split("=", limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, "UTF-8") }
        key to value
    }

    private fun <T> encode(serializer: KSerializer<T>, value: T) = Json.encodeToString(serializer, value)

    private fun <T> decode(serializer: KSerializer<T>, body: String) = Json.decodeFromString(serializer, body)

    private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun address(seed: ByteArray): String = "0x" + hex(sha256(seed)).takeLast(40)

    private fun hex(bytes: ByteArray): String = "0x" + bytes.joinToString("") { "%02x".format(it) }

    private fun fromHex(text: String): ByteArray = text.removePrefix("0x").chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    private fun fromBase64Url(text: String): ByteArray = Base64.getUrlDecoder().decode(text)
}
