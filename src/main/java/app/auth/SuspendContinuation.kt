/*
 * Holds the suspended state of PasskeyClient.loginWithPasskey: a state label, the latest
 * resumption result, and slots for a coroutine scope, data, a result and an HTTP response, which
 * invokeSuspend itself does not touch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package app.auth

import io.ktor.client.statement.HttpResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.CoroutineScope

class SuspendContinuation(
    val owner: PasskeyClient?,
    `$completion`: Continuation<Any?>?
) : ContinuationImpl(`$completion`) {
    var label: Int = 0

    var suspendResult: Any? = null

    var scope: CoroutineScope? = null

    var data: Any? = null

    var result: Any? = null

    var response: HttpResponse? = null

    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.suspendResult = `$result`
        // Sets the sign bit of label and keeps its low bits, then re-enters loginWithPasskey with
        // a null argument and this continuation; a null owner throws here.
        this.label = this.label or Integer.MIN_VALUE
        return (owner!!::loginWithPasskey as suspend (String?) -> Any?).startCoroutineUninterceptedOrReturn(null, this)
    }
}
