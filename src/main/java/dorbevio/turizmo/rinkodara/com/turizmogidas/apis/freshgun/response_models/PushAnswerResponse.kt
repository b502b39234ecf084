/*
 * Gson model for a push-answer reply with the server's error code and description. Both fields
 * carry @Expose for a Gson instance that reads only exposed fields.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PushAnswerResponse(
	@field:Expose @field:SerializedName("error_code")
	val errorCode: Int,

	@field:Expose @field:SerializedName("error_description")
	val errorDescription: String
)
