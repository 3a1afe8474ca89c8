/*
 * Relying party id and name, serialized under the xyz.dalreno.sdk.Rp name and printed as Rp(...).
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("xyz.dalreno.sdk.Rp")
internal data class RelyingParty(
    val id: String,
    val name: String,
) {
    override fun toString(): String = "Rp(id=$id, name=$name)"
}
