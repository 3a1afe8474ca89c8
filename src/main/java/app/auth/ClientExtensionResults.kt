/*
 * Serializable holder for an optional credProps value; it is null when absent.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class ClientExtensionResults(
    val credProps: CredProps? = null,
)
