/*
 * Holds the claims decoded from a JWT payload, together with the raw token string. parse splits
 * the token on dots, Base64-URL-decodes the second segment and maps that JSON through Gson,
 * reading only the @Expose fields. isExpired compares the exp claim with the device clock. A claim
 * that is absent keeps its default empty string or zero.
 */
package app.core

import android.util.Base64
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class JWTToken(
        // 'userId' is actually called sub
        @Expose @SerializedName("sub") val userId: String = "",

        @Expose @SerializedName("aud") val audience: String = "",

        @Expose @SerializedName("scp") val scope: String = "",

        @Expose @SerializedName("aat") val aat: String = "",

        @Expose @SerializedName("iss") val issuer: String = "",

        @Expose @SerializedName("jtt") val jtt: String = "",

        // 'expirationDate' is JWT-exp in second (UNIX TIMESTAMP)
        @Expose @SerializedName("exp") private val expirationDate: Long = 0L,

        @Expose @SerializedName("iat") val issuedAt: Long = 0L,

        @Expose @SerializedName("jti") val jwtId: String = "",

        var accessToken: String = ""
) {

    /**
     * An exp of 0, whether the claim is missing or parsing failed, gives 0 <= now, so a default
     * token always counts as expired. For example, exp 1700000000 becomes 1700000000000 ms.
     */
    val isExpired: Boolean
        // JWT-exp is in second, so multiply by 1000 for milliseconds
        get() = expirationDate * 1000L <= System.currentTimeMillis()

    companion object {

        private val TAG = JWTToken::class.java.simpleName

        fun parse(encodedToken: String?): JWTToken {

            // This default token is returned when the input is null, has fewer than two
            // dot-separated segments, or its payload is not valid JSON; in those cases accessToken
            // stays empty.
            var jwtToken = JWTToken()
            val jwtParts = encodedToken?.split(".")

            jwtParts?.let {
                if (it.size >= 2) {
                    // Only the payload segment is decoded here; any third segment is ignored.
                    val bodyJson = String(Base64.decode(it[1], Base64.URL_SAFE), charset("UTF-8"))

                    try {
                        jwtToken = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                .create().fromJson(bodyJson, JWTToken::class.java)

                        // Set after Gson because accessToken has no @Expose, so it is never filled
                        // from the JSON.
                        jwtToken.accessToken = encodedToken!!

                    } catch (je: JsonSyntaxException) {
                        VwcLogForwarder.forwardSecond(TAG, "Where not able to decrypt token to JWTToken Object")

                    }

                }
            }
            return jwtToken
        }
    }
}
