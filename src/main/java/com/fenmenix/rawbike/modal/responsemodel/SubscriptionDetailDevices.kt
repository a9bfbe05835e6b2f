/*
 * Carries only a device's integer simstatus and can be Java-serialized.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

data class SubscriptionDetailDevices(
    var simstatus: Int
): Serializable
