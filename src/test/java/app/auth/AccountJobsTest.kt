/*
 * Drives clients from initializeDalrenoClient through register, login, account reads, contract
 * calls and logout against a BackendServer that is new for each test. Tests use distinct rp
 * domains because the CredentialManager under stubs keeps passkeys in a process-wide map keyed by
 * rp id, so a shared domain would let one test find another's passkey. Holdings are given to the
 * backend before the client reads them, and register comes before every call that needs a
 * logged-in player.
 */
package app.auth

import android.util.Base64
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.dalreno.sdk.Asset
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.BlockchainType.POLYGON
import xyz.dalreno.sdk.DalrenoClientException
import xyz.dalreno.sdk.DalrenoClientInterface
import xyz.dalreno.sdk.DalrenoLoginException
import xyz.dalreno.sdk.DalrenoRegisterException
import xyz.dalreno.sdk.ERC20Token
import xyz.dalreno.sdk.NativeToken
import xyz.dalreno.sdk.NoPasskeyException
import xyz.dalreno.sdk.initializeDalrenoClient

/** Jobs 2 to 10 through initializeDalrenoClient, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test method, so each test gets a server on a fresh port, and
     * the property is set again before any client is built.
     */
    private val backend = BackendServer("secret").also { System.setProperty("dalreno.baseUrl", it.baseUrl) }

    /**
     * Stops the HTTP server; without this, every test would leave a server bound to a loopback
     * port.
     */
    @After
    fun stop() = backend.close()

    private fun client(domain: String, chain: BlockchainType = POLYGON): DalrenoClientInterface =
        initializeDalrenoClient("key:secret", chain, true, domain, "Game", context)

    @Test
    fun registerLoginAndAccountCalls() = runBlocking<Unit> {
        val asset = Asset(POLYGON, "0xcollection", "7")
        val erc20 = ERC20Token(POLYGON, "0xtoken", "1500", 18)
        val native = NativeToken(POLYGON, "1000", 18)
        backend.giveAsset("p1", asset)
        backend.giveErc20Token("p1", erc20)
        backend.giveNativeToken("p1", native)
        val client = client("register.example")
        assertFalse(client.isLoggedIn())
        // Before register the client has no player, so calls that need one are expected to throw
        // DalrenoLoginException.
        assertThrows(DalrenoLoginException::class.java) { runBlocking { client.getLoggedInUserDetails() } }

        assertTrue(client.register("p1", "Player One", "Game", context))
        assertTrue(client.isLoggedIn())
        val details = client.getLoggedInUserDetails()
        assertEquals("p1", details.inGamePlayerId)
        assertEquals(details.dalrenoWallet.account_address, details.dalrenoAddress)
        assertEquals(POLYGON, details.dalrenoWallet.blockchain_type)
        assertEquals(listOf(asset), client.getAssets().assets)
        val balances = client.getBalances()
        assertEquals(listOf(erc20), balances.erc20_tokens)
        assertEquals(listOf(native), balances.native_tokens)

        client.logout()
        assertFalse(client.isLoggedIn())
        assertThrows(DalrenoLoginException::class.java) { runBlocking { client.getAssets() } }
        assertTrue(client.login("p1"))
        // login finds the same passkey and account, so the details must equal those read right
        // after register.
        assertEquals(details, client.getLoggedInUserDetails())
    }

    @Test
    fun loginNeedsAPasskeyOnTheDevice() {
        val client = client("nopasskey.example")
        // The credential manager has no passkey for nopasskey.example and throws
        // GetCredentialException with TYPE_NO_CREDENTIAL; the client must surface that as
        // NoPasskeyException and stay logged out.
        assertThrows(NoPasskeyException::class.java) { runBlocking { client.login("p2") } }
        assertFalse(client.isLoggedIn())
    }

    @Test
    fun callContractCompletesOrFailsAndTransactionsAreLookedUp() = runBlocking<Unit> {
        // 1000 native tokens: the 400 call leaves 600, so the 700 call below cannot be covered.
        backend.giveNativeToken("p3", NativeToken(POLYGON, "1000", 18))
        val client = client("contract.example")
        assertThrows(DalrenoLoginException::class.java) { runBlocking { client.callContract("0xc", "1", "0x", true, context) } }
        client.register("p3", "Player Three", "Game", context)

        // The backend moves a submitted transaction one step per look-up, INITIALIZING to
        // PENDING_ON_CHAIN and then settled, so a COMPLETE result means callContract looked it up
        // at least twice.
        val done = client.callContract("0xcontract", "400", "0xa9059cbb", true, context)
        assertEquals("COMPLETE", done.status)
        // A look-up of a COMPLETE transaction changes nothing and retry_count is always 0, so it
        // equals the value callContract returned.
        assertEquals(done, client.getTransaction(done.tx_id))
        val failed = client.callContract("0xcontract", "700", "0xa9059cbb", false, context)
        assertEquals("FAILED", failed.status)
        // settle writes "Value 700 exceeds the native balance 600".
        assertTrue(failed.error_message!!.contains("600"))
        // settle returns before touching the balance once error is set, so the failed call spends
        // nothing.
        assertEquals("600", client.getBalances().native_tokens.single().balance)
        // An unknown id gets a 404 object_does_not_exist from the backend, which the client must
        // raise as DalrenoClientException.
        assertThrows(DalrenoClientException::class.java) { runBlocking { client.getTransaction("no-such-tx") } }
    }

    @Test
    fun registrationTemplateFillsEveryPlaceholder() {
        // Unpadded Base64url explains the lengths below: 64 bytes encode to 86 characters and 32
        // bytes to 43.
        val json = PasskeyClient.loadRegistrationTemplate("rp.example", "Game", "player", "Player", context)
        val input = Json.decodeFromString(CreatePasskeyInput.serializer(), json)
        assertEquals(RelyingParty("rp.example", "Game"), input.rp)
        assertEquals(listOf("player", "Player"), listOf(input.user.name, input.user.displayName))
        assertEquals(86, input.user.id.length)
        assertEquals(43, input.challenge.length)
        val challenge = Base64.decode(input.challenge, Base64.URL_SAFE)
        assertEquals(32, challenge.size)
        // Kotlin Bytes are signed, so this checks that the top bit of every challenge byte is
        // clear.
        assertTrue(challenge.all { it in 0..127 })
    }

    @Test
    fun walletLookUpErrors() = runBlocking<Unit> {
        // A code other than user_does_not_exist creates no account.
        val blank = assertThrows(DalrenoRegisterException::class.java) {
            // A blank id makes the backend's account route answer 400 invalid_parameter before any
            // player look-up, so no account is created and register fails with that message.
            runBlocking { client("blank.example").register("", "Nobody", "Game", context) }
        }
        assertTrue(blank.message!!.contains("in_game_player_id is blank"))

        // The player's account holds no wallet on the second client's chain.
        client("chains.example").register("p4", "Player Four", "Game", context)
        // Same domain, so the passkey from the register above is found, but createAccount gave p4
        // only a POLYGON wallet.
        val other = client("chains.example", BlockchainType.ETHEREUM)
        val error = assertThrows(DalrenoRegisterException::class.java) { runBlocking { other.login("p4") } }
        assertTrue(error.message!!.contains("Failed to create wallet for player p4 on ETHEREUM"))
        assertFalse(other.isLoggedIn())
    }
}
