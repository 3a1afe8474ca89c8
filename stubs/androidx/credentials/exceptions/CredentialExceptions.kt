// Stand-in for the androidx.credentials exceptions that the SDK names (see CredentialManager.kt).
package androidx.credentials.exceptions

open class CreateCredentialException(val type: String, message: CharSequence? = null) :
    Exception(message?.toString())

class CreateCredentialCancellationException(message: CharSequence? = null) :
    CreateCredentialException("TYPE_USER_CANCELED", message)

class CreateCredentialCustomException(type: String, message: CharSequence? = null) :
    CreateCredentialException(type, message)

class CreateCredentialInterruptedException(message: CharSequence? = null) :
    CreateCredentialException("TYPE_INTERRUPTED", message)

class CreateCredentialNoCreateOptionException(message: CharSequence? = null) :
    CreateCredentialException("TYPE_NO_CREATE_OPTIONS", message)

class CreateCredentialProviderConfigurationException(message: CharSequence? = null) :
    CreateCredentialException("TYPE_PROVIDER_CONFIGURATION_ERROR", message)

class CreateCredentialUnknownException(message: CharSequence? = null) :
    CreateCredentialException("TYPE_UNKNOWN", message)

/** type is TYPE_NO_CREDENTIAL when the device has no passkey for the rp id asked for. */
open class GetCredentialException(val type: String, message: CharSequence? = null) :
    Exception(message?.toString())
