/*
 * Exception subclass with the usual four constructors: none, message, message with cause, cause.
 */
package xyz.dalreno.sdk

class DalrenoLoginException : Exception {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(cause: Throwable) : super(cause)
}
