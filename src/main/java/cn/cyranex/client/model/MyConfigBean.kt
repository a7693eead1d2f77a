/*
 * Mutable configuration holder whose fields all default to null, so an unset value can be told
 * apart from false, zero or empty.
 */
package cn.cyranex.client.model

import com.google.gson.JsonObject

data class MyConfigBean(
    var clientSettings: JsonObject? = null,
    var openCallback: Int? = null,
    var callbackUrl: String? = null,
    var eventCallbackUrl: String? = null,
    var eventCallbackEnabled: Boolean? = null,
    var replyAll: Int? = null,
    var robotType: Int? = null,
    var encryptType: Int? = null,
    var createTime: String? = null,
    var firstLogin: String? = null,
    var authExpir: String? = null
)
