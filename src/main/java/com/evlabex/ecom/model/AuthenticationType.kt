package com.evlabex.ecom.model

import java.io.Serializable

/**
 * Enum representing the authentication type options, each with its code
 */
enum class AuthenticationType(val type: String) : Serializable {
    NO_3DS_REQUESTOR_AUTHENTICATION_OCCURRED(
        type = "01"
    ),
    OWN_CREDENTIALS(
        type = "02"
    ),
    FEDERATED_ID(
        type = "03"
    ),
    ISSUER_CREDENTIALS(
        type = "04"
    ),
    THIRD_PARTY_AUTHENTICATION(
        type = "05"
    ),
    FIDO_AUTHENTICATOR(
        type = "06"
    )
}
