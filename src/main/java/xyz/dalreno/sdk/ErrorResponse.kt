/*
 * Serializable error payload carrying type, message, code and request id.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(val type: String, val message: String, val code: String, val req_id: String) {
    override fun toString(): String {
        // The message goes last, and req_id is labelled reqId.
        return "ErrorResponse(type = $type, code = $code, reqId = $req_id, message = $message)"
    }
}
