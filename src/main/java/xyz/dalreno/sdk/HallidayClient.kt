package xyz.dalreno.sdk

import android.content.Context
import app.auth.DalrenoClient

/**
 * initializeDalrenoClient creates the client and returns it as a DalrenoClientInterface.
 */
fun initializeDalrenoClient(apiKey: String, blockchainType: BlockchainType, sandbox: Boolean, domain: String, name: String, context: Context): DalrenoClientInterface {
    // Returned as the interface type, so callers cannot reach app.auth.DalrenoClient members
    // without a cast.
    return DalrenoClient(apiKey, blockchainType, sandbox, domain, name, context)
}
