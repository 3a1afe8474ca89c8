/*
 * Carries the suspended state of the owner's getBalances call: the fields keep values across
 * suspension points, and invokeSuspend saves the resume result, sets the sign bit of state and
 * restarts getBalances with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.auth

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation holder for [getBalances]. */
internal class GetBalancesContinuation(
    private val owner: DalrenoClient,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var service: DalrenoClient? = null
    var client: HttpClient? = null
    var response: HttpResponse? = null
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        state = state or Int.MIN_VALUE
        return (owner::getBalances).startCoroutineUninterceptedOrReturn<Any?>(this)
    }
}
