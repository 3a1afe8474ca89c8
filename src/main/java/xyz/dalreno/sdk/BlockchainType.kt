package xyz.dalreno.sdk

/**
 * kotlinx.serialization encodes enums by constant name, so renaming one changes the encoded value.
 */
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
