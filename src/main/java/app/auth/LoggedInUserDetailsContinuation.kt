/*
 * Resumption object for the suspend function getLoggedInUserDetails on a DalrenoClient. It keeps
 * the resume value and a label between suspensions. When resumed, it stores the value, flags the
 * label and calls that function again, passing itself as the continuation, then returns that
 * call's result or its suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.auth

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoggedInUserDetailsContinuation(private val owner: DalrenoClient, continuation: Continuation<Any?>?) :
    ContinuationImpl(continuation) {
    var result: Result<Any?>? = null
    var label: Int = 0
    var client: DalrenoClient? = null
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        result = `$result`
        // Sets the sign bit to mark this continuation as resumed before re-entering the suspend function
        label = label or Int.MIN_VALUE
        return (owner::getLoggedInUserDetails).startCoroutineUninterceptedOrReturn<Any?>(this)
    }
}
