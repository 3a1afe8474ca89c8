/*
 * Exception subclass exposing four constructors: empty, message, message and cause, or cause
 * alone.
 */
package xyz.dalreno.sdk

class DalrenoRegisterException : Exception {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(cause: Throwable) : super(cause)
}
