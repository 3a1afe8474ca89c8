package xyz.dalreno.sdk

import android.content.Context

/**
 * Only isInitialized, isLoggedIn and logout are plain functions. Every other call suspends, so it
 * must be made from a coroutine or another suspend function. register and callContract also need
 * an Android Context. Failures may surface as the SDK exception types rather than as a false
 * result.
 */
interface DalrenoClientInterface {
    /**
     * Call isInitialized to check if the client has been initialized or not.
     */
    fun isInitialized(): Boolean

    /**
     * Call register to create an account for the user.
     * @param inGamePlayerId The player's id in the game.
     * @param userName The name of your user.
     * @param appName The name of your application.
     * @param context The Activity Context to use for the register operation.
     * @return true if the registration was successful and false otherwise.
     */
    suspend fun register(inGamePlayerId: String, userName: String, appName: String, context: Context) : Boolean

    /**
     * Call login to sign into an existing account.
     * @param inGamePlayerId The player's id in the game.
     * @return true if the login was successful. Otherwise false.
     */
    suspend fun login(inGamePlayerId: String) : Boolean

    /**
     * Call isLoggedIn to see if the user is logged in or not.
     * @return true if the user is already logged in. Otherwise false.
     */
    fun isLoggedIn() : Boolean

    /**
     * Call getLoggedInUserDetails to retrieve info about the currently logged-in user.
     * @return UserDetails object containing info about the user.
     */
    suspend fun getLoggedInUserDetails() : UserDetails

    /**
     * Call getAssets to get the assets of the user.
     * @return GetAssetsResponse object of assets.
     */
    suspend fun getAssets() : GetAssetsResponse

    /**
     * Call getBalances to get the token balances of the user.
     * @return GetBalancesResponse object.
     */
    suspend fun getBalances() : GetBalancesResponse

    /**
     * Call getTransaction to retrieve info about a transaction given its tx_id.
     * @param txId The transaction id to look up.
     * @return GetTransactionResponse object for the requested transaction.
     */
    suspend fun getTransaction(txId: String) : GetTransactionResponse

    /**
     * Call callContract to invoke a smart contract for the given address with the given call data.
     * @param targetAddress contract address
     * @param value amount of tokens to transfer
     * @param calldata call data
     * @param sponsor_gas whether to sponsor gas for the transaction.
     * @param context Android context to use.
     * @return GetTransactionResponse object.
     */
    suspend fun callContract(targetAddress: String, value: String, calldata: String, sponsor_gas: Boolean, context: Context) : GetTransactionResponse

    /**
     * Call logout to remove the current logged-in user's authentication.
     */
    fun logout()
}
