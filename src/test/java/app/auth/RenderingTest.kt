/*
 * Compares each SDK result type's toString with exact expected text, and checks that the function
 * objects WalletDescriber, AssetToStringFunction, Erc20TokenMapper and NativeTokenMapper give the
 * same text as the matching toString. Only constructors and strings are used, so it runs without
 * Robolectric. The expected strings must match character for character, spaces and newlines
 * included.
 */
package app.auth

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

/** Job 11: the toString of each result type, and the function objects that hand it on. */
class RenderingTest {
    @Test
    fun resultTypesRenderTheirFields() {
        val wallet = Wallet(POLYGON, "0xacc", "true", "100", "p1")
        val walletText = "DalrenoWallet(inGamePlayerId = p1,  blockchainType = POLYGON, account address = 0xacc, " +
            "gas sponsored = true, sponsorship limit = 100)"
        assertEquals(walletText, wallet.toString())
        assertEquals(walletText, WalletDescriber(wallet))
        // Wallets are joined with a newline and no trailing one, and an empty list renders as the
        // empty string.
        assertEquals("$walletText\n$walletText", WalletList(listOf(wallet, wallet)).toString())
        assertEquals("", WalletList(emptyList()).toString())
        assertEquals("UserDetails(inGamePlayerId = p1, dalrenoAddress = 0xacc, wallet = $walletText)",
            UserDetails("p1", "0xacc", wallet).toString())

        val asset = Asset(POLYGON, "0xcoll", "7")
        val assetText = "Asset(blockchainType = POLYGON, collection_id = 0xcoll, token_id = 7)"
        assertEquals(assetText, AssetToStringFunction(asset))
        assertEquals("Found 1: \n$assetText", GetAssetsResponse(1, listOf(asset)).toString())

        val erc20 = ERC20Token(POLYGON, "0xt", "1500", 18)
        val erc20Text = "ERC20Token(token address = 0xt, blockchain = POLYGON, balance = 1500, token decimals = 18)"
        val native = NativeToken(POLYGON, "42", 18)
        val nativeText = "NativeToken(blockchain = POLYGON, balance = 42, token decimals = 18)"
        assertEquals(erc20Text, Erc20TokenMapper(erc20))
        assertEquals(nativeText, NativeTokenMapper(native))
        assertEquals("Wallet has 1 different ERC20-tokens: \n$erc20Text\n Wallet has 1 different native tokens: \n$nativeText",
            GetBalancesResponse(1, listOf(erc20), 1, listOf(native)).toString())

        val head = "Transaction t1 on blockchain POLYGON finished with status = "
        // The text depends on status: COMPLETE shows on_chain_id, retry_count and the receipt but
        // leaves out error_message, so "ignored" never appears; FAILED shows error_message and
        // on_chain_id but no receipt; the four-argument PENDING_ON_CHAIN value ends right after
        // the status.
        assertEquals("${head}COMPLETE. on_chain_id = 0xc, retry_count = 1, user_op_receipt: r",
            GetTransactionResponse(POLYGON, "t1", "COMPLETE", 1, "0xc", "r", "ignored").toString())
        assertEquals("${head}FAILED. retry_count = 0, error_message = e, on_chain_id = 0xc",
            GetTransactionResponse(POLYGON, "t1", "FAILED", 0, "0xc", null, "e").toString())
        assertEquals("${head}PENDING_ON_CHAIN. ", GetTransactionResponse(POLYGON, "t1", "PENDING_ON_CHAIN", 0).toString())

        // Every gas field reuses the text of the same BigNumber, which shows its hex and type.
        val n = BigNumber("0x1", "BigNumber")
        assertEquals("AATransaction(sender = 0xs, nonce = BigNumber(hex: 0x1, type: BigNumber), initCode = 0x, " +
            "callData = 0xd, callGasLimit = $n, verificationGasLimit = $n, preVerificationGas = $n, " +
            "maxFeePerGas = $n, maxPriorityPerGas = $n, paymasterAndData = 0x, signature = 0xsig)",
            AATransaction("0xs", n, "0x", "0xd", n, n, n, n, n, "0x", "0xsig").toString())
    }
}
