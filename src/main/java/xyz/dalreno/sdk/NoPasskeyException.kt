package xyz.dalreno.sdk

/**
 * Has the same four constructors as DalrenoClientException.
 */
class NoPasskeyException : Exception {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(cause: Throwable) : super(cause)
}
