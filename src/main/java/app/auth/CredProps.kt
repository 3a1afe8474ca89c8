/*
 * Holds the optional rk flag, which is null when absent from the input.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class CredProps(
    val rk: Boolean? = null
)
