/*
 * The chains an Asset can name; they are serialized by constant name, so renaming a constant
 * changes encoded values.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
public enum class BlockchainType {
    ETHEREUM,
    POLYGON,
    MUMBAI,
    BINANCE,
    AVALANCHE,
    SOLANA_DEVNET,
    SUI,
    SUI_TESTNET,
    SOLANA,
    GOERLI,
    IMMUTABLE_PROD,
    IMMUTABLE_DEV,
    DFK_TESTNET,
    DFK
}
