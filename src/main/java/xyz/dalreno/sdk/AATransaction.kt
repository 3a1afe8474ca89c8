/*
 * Serializable bundle of sender, nonce, init and call data, gas limits, fee caps, paymaster data
 * and signature, with numeric amounts as BigNumber hex values; only the signature is mutable, so
 * it can be set after the other fields are fixed.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class AATransaction(
    val sender: String,
    val nonce: BigNumber,
    val initCode: String,
    val callData: String,
    val callGasLimit: BigNumber,
    val verificationGasLimit: BigNumber,
    val preVerificationGas: BigNumber,
    val maxFeePerGas: BigNumber,
    val maxPriorityFeePerGas: BigNumber,
    val paymasterAndData: String,
    var signature: String
) {
    /**
     * Replaces the generated data class string with every field, including the full signature, in
     * declaration order.
     */
    override fun toString(): String =
        "AATransaction(sender = $sender, nonce = $nonce, initCode = $initCode, callData = $callData, " +
            "callGasLimit = $callGasLimit, verificationGasLimit = $verificationGasLimit, " +
            "preVerificationGas = $preVerificationGas, maxFeePerGas = $maxFeePerGas, " +
            "maxPriorityPerGas = $maxPriorityFeePerGas, paymasterAndData = $paymasterAndData, " +
            "signature = $signature)"
}
