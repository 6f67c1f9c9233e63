package com.evlabex.ecom.card.model

import com.evlabex.ecom.model.ThreeD

import java.io.Serializable

/**
 * Every field starts null; serializing needs threeD to be null or itself serializable.
 */
class ThreeDBundle : Serializable {

    /**
     * 3D secure data.
     */
    var threeD: ThreeD? = null

    /**
     * name of nonce3D value.
     */
    var nonce3dName: String? = null

    /**
     * nonce3D value.
     */
    var nonce3dValue: String? = null

    /**
     * Notification URL.
     */
    var notificationUrl: String? = null

    /**
     * Merchant supplied data.
     */
    var merchantData: String? = null

}
