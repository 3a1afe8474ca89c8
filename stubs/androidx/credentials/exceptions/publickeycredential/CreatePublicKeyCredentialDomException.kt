// Stand-in for androidx.credentials' DOM error on passkey creation (see CredentialManager.kt).
package androidx.credentials.exceptions.publickeycredential

import androidx.credentials.exceptions.CreateCredentialException

class CreatePublicKeyCredentialDomException(message: CharSequence? = null) :
    CreateCredentialException("TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION", message)
