/*
 * Checks each hand-written KSerializer against the generated serializer of the same class in three
 * ways: encoding a sample value, decoding that JSON and encoding it again, and decoding an empty
 * object. The helper same does all three comparisons; the test builds sample values, sharing a few
 * nested pieces, and calls it once per serializer, and twice for AuthenticatorSelection so that
 * defaulted fields are covered too.
 */
package app.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import xyz.dalreno.sdk.AATransaction
import xyz.dalreno.sdk.Asset
import xyz.dalreno.sdk.BigNumber
import xyz.dalreno.sdk.BlockchainType.POLYGON
import xyz.dalreno.sdk.ERC20Token
import xyz.dalreno.sdk.GetAssetsResponse
import xyz.dalreno.sdk.GetBalancesResponse
import xyz.dalreno.sdk.GetTransactionResponse
import xyz.dalreno.sdk.NativeToken
import xyz.dalreno.sdk.UserDetails
import xyz.dalreno.sdk.Wallet
import xyz.dalreno.sdk.WalletList

/** Job 12: each hand-written serializer gives the same JSON, both ways, as the class's own. */
class SerializersTest {
    /**
     * own is the reference. Only JSON text is compared, never decoded objects, so classes with
     * ByteArray fields such as ExcludeCredential pass without array equality.
     */
    private fun <T> same(handWritten: KSerializer<T>, own: KSerializer<T>, value: T) {
        val json = Json.encodeToString(own, value)
        assertEquals(json, Json.encodeToString(handWritten, value))
        // Decodes with the hand-written serializer but encodes with the generated one, so a field
        // that the hand-written decoder drops or misreads shows up as different JSON.
        assertEquals(json, Json.encodeToString(own, Json.decodeFromString(handWritten, json)))
        // Missing keys: rejected by both, or accepted by both with the same defaults.
        val fromEmpty = runCatching { Json.encodeToString(own, Json.decodeFromString(own, "{}")) }
        val handFromEmpty = runCatching { Json.encodeToString(own, Json.decodeFromString(handWritten, "{}")) }
        // The serial name is the assertion message and names the failing class; getOrNull is null
        // for both when both fail, so the next line compares success as well.
        assertEquals(handWritten.descriptor.serialName, fromEmpty.getOrNull(), handFromEmpty.getOrNull())
        assertEquals(handWritten.descriptor.serialName, fromEmpty.isSuccess, handFromEmpty.isSuccess)
    }

    @Test
    fun handWrittenSerializersMatchTheClassSerializers() {
        val big = BigNumber("0x5208", "BigNumber")
        val wallet = Wallet(POLYGON, "0xacc", "true", "100", "player-1")
        val erc20 = ERC20Token(POLYGON, "0xtoken", "1500", 18)
        val native = NativeToken(POLYGON, "42", 18)
        val keyDetails = UserKeyDetails("sub-1", "key-1", "0xkey", "name", "wallet-1")
        val selection = AuthenticatorSelection("platform", false, "required", "preferred")
        val credProps = CredProps(true)
        same(AATransactionSerializer, AATransaction.serializer(),
            AATransaction("0xs", big, "0x", "0xdata", big, big, big, big, big, "0x", "0xsig"))
        same(AuthenticatorSelectionSerializer, AuthenticatorSelection.serializer(), selection)
        // Json's default settings do not encode properties equal to their defaults, so this value
        // checks that the hand-written serializer leaves them out the same way.
        same(AuthenticatorSelectionSerializer, AuthenticatorSelection.serializer(),
            AuthenticatorSelection("platform", residentKey = "required"))
        same(BigNumberSerializer, BigNumber.serializer(), big)
        same(ClientExtensionResultsSerializer, ClientExtensionResults.serializer(), ClientExtensionResults(credProps))
        same(CreatePasskeyCredentialsSerializer, CreatePasskeyCredentials.serializer(),
            CreatePasskeyCredentials("raw", "platform", "public-key", "id",
                CreatePasskeyResponse("cd", "ao", listOf("internal")), ClientExtensionResults(credProps)))
        same(CreatePasskeyInputSerializer, CreatePasskeyInput.serializer(),
            CreatePasskeyInput("ch", RelyingParty("rp.example", "Game"), listOf(PubKeyCredParams("public-key", -7)),
                60000, "none", listOf(ExcludeCredential(byteArrayOf(1, 2), listOf("internal"), "public-key")),
                selection, User("uid", "player", "Player")))
        same(CreatePasskeyResponseSerializer, CreatePasskeyResponse.serializer(),
            CreatePasskeyResponse("cd", "ao", listOf("internal", "hybrid"), "ad", -7, "pk"))
        same(CreatePasskeyResultSerializer, CreatePasskeyResult.serializer(), CreatePasskeyResult(true, keyDetails))
        same(CredPropsSerializer, CredProps.serializer(), credProps)
        same(ERC20TokenSerializer, ERC20Token.serializer(), erc20)
        same(GetAssetsResponseSerializer, GetAssetsResponse.serializer(),
            GetAssetsResponse(1, listOf(Asset(POLYGON, "0xcoll", "7"))))
        same(GetBalancesResponseSerializer, GetBalancesResponse.serializer(),
            GetBalancesResponse(1, listOf(erc20), 1, listOf(native)))
        same(GetTransactionResponseSerializer, GetTransactionResponse.serializer(),
            GetTransactionResponse(POLYGON, "tx-1", "FAILED", 2, "0xchain", null, "reverted"))
        same(LoginPasskeyCredentialsSerializer, LoginPasskeyCredentials.serializer(),
            LoginPasskeyCredentials("raw", "platform", "public-key", "id",
                LoginPasskeyResponse("cd", "ad", "sig", "uh"), CredProps(null)))
        same(LoginResultSerializer, LoginResult.serializer(), LoginResult(false, null, "no passkey"))
        same(NativeTokenSerializer, NativeToken.serializer(), native)
        same(PubKeyCredParamsSerializer, PubKeyCredParams.serializer(), PubKeyCredParams("public-key", -257))
        same(SignChallengeRequestSerializer, SignChallengeRequest.serializer(), SignChallengeRequest("sub-1", "key-1", "0xhash"))
        same(SignatureResponseSerializer, SignatureResponse.serializer(), SignatureResponse("0xsig"))
        same(StampRequestSerializer, StampRequest.serializer(), StampRequest(Stamp("ad", "cd", "cid", "sig")))
        same(SubmitTransactionResponseSerializer, SubmitTransactionResponse.serializer(), SubmitTransactionResponse("tx-1"))
        same(TurnkeyChallengeSerializer, TurnkeyChallenge.serializer(), TurnkeyChallenge("challenge"))
        same(TurnkeyIdResponseSerializer, TurnkeyIdResponse.serializer(), TurnkeyIdResponse("sub-1", "Game", "user-1", "player"))
        same(UserDetailsSerializer, UserDetails.serializer(), UserDetails("player-1", "0xacc", wallet))
        same(WalletListSerializer, WalletList.serializer(), WalletList(listOf(wallet)))
        same(WalletSerializer, Wallet.serializer(), wallet)
    }
}
