package xyz.dalreno.sdk

import android.content.Context
import impl.HallidayClient

/**
 * initializeDalrenoClient creates the client and returns it as a DalrenoClientInterface.
 */
fun initializeDalrenoClient(apiKey: String, blockchainType: BlockchainType, sandbox: Boolean, domain: String, name: String, context: Context): DalrenoClientInterface {
    // Returned as the interface type, so callers cannot reach impl.HallidayClient members without
    // a cast.
    return HallidayClient(apiKey, blockchainType, sandbox, domain, name, context)
}
