// Stand-in for androidx.credentials (the device's passkey provider), which no registry reached
// here serves. Only the members the SDK calls. The "device" is this process: each created passkey
// is a real EC P-256 key pair kept per rp id, and assertions are real ECDSA signatures.
package androidx.credentials

import android.content.Context
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

abstract class CreateCredentialRequest
abstract class CreateCredentialResponse
abstract class CredentialOption
abstract class Credential

class CreatePublicKeyCredentialRequest(
    val requestJson: String,
    val preferImmediatelyAvailableCredentials: Boolean = false,
) : CreateCredentialRequest()

class CreatePublicKeyCredentialResponse(val registrationResponseJson: String) : CreateCredentialResponse()

class GetPublicKeyCredentialOption(val requestJson: String) : CredentialOption()

class GetCredentialRequest(val credentialOptions: List<CredentialOption>)

class GetCredentialResponse(val credential: Credential)

class PublicKeyCredential(val authenticationResponseJson: String) : Credential()

/**
 * The passkeys on this "device", newest last for each rp id. They live as long as the process.
 */
class CredentialManager private constructor() {
    private class Passkey(val id: ByteArray, val keyPair: KeyPair, val userId: String)

    companion object {
        private val device = mutableMapOf<String, MutableList<Passkey>>()
        private val base64Url = Base64.getUrlEncoder().withoutPadding()

        fun create(context: Context): CredentialManager = CredentialManager()

        private fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

        private fun clientData(type: String, challenge: String, rpId: String): ByteArray =
            buildJsonObject {
                put("type", type)
                put("challenge", challenge)
                put("origin", "https://$rpId")
            }.toString().toByteArray()
    }

    /** The fields both answers share, then what [build] adds. */
    private fun credentialJson(passkey: Passkey, build: JsonObjectBuilder.() -> Unit): String = buildJsonObject {
        val id = base64Url.encodeToString(passkey.id)
        put("rawId", id)
        put("authenticatorAttachment", "platform")
        put("type", "public-key")
        put("id", id)
        build()
    }.toString()

    suspend fun createCredential(context: Context, request: CreateCredentialRequest): CreateCredentialResponse {
        // The cast makes any request other than a public-key one fail with ClassCastException in
        // this stub; androidx.credentials also accepts other request types, such as password
        // requests.
        val json = Json.parseToJsonElement((request as CreatePublicKeyCredentialRequest).requestJson).jsonObject
        val rpId = json["rp"]?.jsonObject?.get("id")?.jsonPrimitive?.content.orEmpty()
        if (rpId.isBlank()) {
            throw CreatePublicKeyCredentialDomException("The relying party id is blank.")
        }
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec("secp256r1"))
        val passkey = Passkey(
            ByteArray(16).also { SecureRandom().nextBytes(it) },
            generator.generateKeyPair(),
            json.getValue("user").jsonObject.getValue("id").jsonPrimitive.content,
        )
        // excludeCredentials is ignored, so creating again for the same rp id only adds another
        // key, whereas a WebAuthn authenticator refuses when a listed credential is already on it.
        synchronized(device) { device.getOrPut(rpId) { mutableListOf() }.add(passkey) }
        val challenge = json.getValue("challenge").jsonPrimitive.content
        val answer = credentialJson(passkey) {
            putJsonObject("response") {
                put("clientDataJSON", base64Url.encodeToString(clientData("webauthn.create", challenge, rpId)))
                // Not CBOR: the X.509 encoding of the public key, which the backend stand-in reads.
                put("attestationObject", base64Url.encodeToString(passkey.keyPair.public.encoded))
                putJsonArray("transports") { add(JsonPrimitive("internal")) }
            }
            putJsonObject("clientExtensionResults") { putJsonObject("credProps") { put("rk", true) } }
        }
        return CreatePublicKeyCredentialResponse(answer)
    }

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val option = request.credentialOptions.filterIsInstance<GetPublicKeyCredentialOption>().first()
        val json: JsonObject = Json.parseToJsonElement(option.requestJson).jsonObject
        val rpId = json["rpId"]?.jsonPrimitive?.content.orEmpty()
        // Takes the newest passkey for the rp id without asking the user and ignores any
        // allowCredentials list; on a device, the credential provider lets the user choose.
        val passkey = synchronized(device) { device[rpId]?.lastOrNull() }
            ?: throw GetCredentialException("TYPE_NO_CREDENTIAL", "No passkey for $rpId on this device.")
        val clientDataJson = clientData("webauthn.get", json.getValue("challenge").jsonPrimitive.content, rpId)
        // rpIdHash, flags (user present and verified), a zero signature counter.
        val authenticatorData = sha256(rpId.toByteArray()) + byteArrayOf(0x05, 0, 0, 0, 0)
        val signer = Signature.getInstance("SHA256withECDSA")
        signer.initSign(passkey.keyPair.private)
        signer.update(authenticatorData + sha256(clientDataJson))
        val answer = credentialJson(passkey) {
            putJsonObject("response") {
                put("clientDataJSON", base64Url.encodeToString(clientDataJson))
                put("authenticatorData", base64Url.encodeToString(authenticatorData))
                put("signature", base64Url.encodeToString(signer.sign()))
                put("userHandle", passkey.userId)
            }
            putJsonObject("clientExtensionResults") { }
        }
        return GetCredentialResponse(PublicKeyCredential(answer))
    }
}
