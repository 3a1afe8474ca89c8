/*
 * Exception subclass with the four usual constructors: empty, message, message plus cause, cause.
 */
package xyz.dalreno.sdk

class DalrenoClientException : Exception {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(cause: Throwable) : super(cause)
}
