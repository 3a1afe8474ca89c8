/*
 * Runs the SDK's public calls as one scripted session against a local BackendServer and prints
 * each result, or the exception's class and message, under a job heading. The backend starts with
 * secret "secret", the SDK's base URL property is set to it, and hero-1 gets an asset, gold and
 * native tokens before any client exists. The calls are ordered on purpose: login is tried before
 * register, account reads follow register, and txId is filled by the first contract call before it
 * is looked up.
 */
package example

import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.dalreno.sdk.Asset
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.ERC20Token
import xyz.dalreno.sdk.NativeToken
import xyz.dalreno.sdk.initializeDalrenoClient

/**
 * The README's example: a game using the SDK in a Robolectric host, against the backend
 * replacement on 127.0.0.1. Runs jobs 1 to 10 in order and prints what each returns.
 */
@RunWith(RobolectricTestRunner::class)
class DalrenoExample {
    /**
     * Any Exception becomes "SimpleName: message" text, so a failing job prints like a result and
     * the later jobs still run.
     */
    private fun show(job: String, call: suspend () -> Any?) = runBlocking {
        val result = try { call() } catch (e: Exception) { "${e.javaClass.simpleName}: ${e.message}" }
        println("== $job\n$result")
    }

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        BackendServer("secret").use { backend ->
            System.setProperty("dalreno.baseUrl", backend.baseUrl)
            backend.giveAsset("hero-1", Asset(BlockchainType.POLYGON, "0xswords", "42"))
            backend.giveErc20Token("hero-1", ERC20Token(BlockchainType.POLYGON, "0xgold", "2500", 18))
            backend.giveNativeToken("hero-1", NativeToken(BlockchainType.POLYGON, "1000", 18))

            // "secret" has no colon, so this is expected to print a DalrenoClientException, as
            // InitializeTest checks for keys that are not two parts.
            show("1. initialize with a bad key") { initializeDalrenoClient("secret", BlockchainType.POLYGON, true, "game.example", "Dragon Game", context) }
            // The second part of demo:secret matches the backend's secret, which BackendServer
            // compares with the Bearer header of every request.
            val client = initializeDalrenoClient("demo:secret", BlockchainType.POLYGON, true, "game.example", "Dragon Game", context)
            show("1. initialize: isInitialized") { client.isInitialized() }
            // Expected to fail with NoPasskeyException while no passkey for game.example has been
            // created in this process.
            show("3. login before any passkey") { client.login("hero-1") }
            show("4. isLoggedIn") { client.isLoggedIn() }
            show("2. register") { client.register("hero-1", "Hero One", "Dragon Game", context) }
            show("4. isLoggedIn") { client.isLoggedIn() }
            show("5. getLoggedInUserDetails") { client.getLoggedInUserDetails() }
            show("6. getAssets") { client.getAssets() }
            show("7. getBalances") { client.getBalances() }
            var txId = ""
            // If this call throws, txId stays empty and job 8 below looks up an empty id, which
            // the backend answers with a 404.
            show("9. callContract, value 400") { client.callContract("0xmarket", "400", "0xa9059cbb", true, context).also { txId = it.tx_id } }
            // hero-1 holds 1000 native tokens, 600 after the 400 call settles, so the backend's
            // settle step marks this one FAILED with both amounts in error_message.
            show("9. callContract, value 5000 (above the balance)") { client.callContract("0xmarket", "5000", "0xa9059cbb", true, context) }
            show("8. getTransaction $txId") { client.getTransaction(txId) }
            show("8. getTransaction of an unknown id") { client.getTransaction("no-such-tx") }
            // Expected to show 600 native tokens: 1000 minus the completed 400, while the failed
            // 5000 spends nothing.
            show("7. getBalances") { client.getBalances() }
            show("10. logout, then isLoggedIn") { client.logout(); client.isLoggedIn() }
            show("5. getLoggedInUserDetails after logout") { client.getLoggedInUserDetails() }
            // Logout does not remove the passkey from CredentialManager's per-rp-id store, so this
            // login is expected to succeed.
            show("3. login with the passkey on the device") { client.login("hero-1") }
            show("5. getLoggedInUserDetails") { client.getLoggedInUserDetails() }
            show("10. logout") { client.logout(); client.isLoggedIn() }
        }
    }
}
