/*
 * Models a consent-document response that Gson reads and writes. The top level says whether
 * consent is required and holds two nested objects: the document version shown to the user and the
 * user's recorded decision. From Kotlin, only the version's id and the consent's decision can be
 * read. The other fields are private.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. JSON keys that are
 * absent keep false or null.
 */
data class DocsConsent(

    @Expose
    @SerializedName("consentRequired")
	private val consentRequired: Boolean = false,

	@Expose
    @SerializedName("versionDetails")
	val versionDetails: VersionDetails? = null,

	@Expose
    @SerializedName("consent")
	val consent: Consent? = null
) {

	/**
	 * The property named local is filled from the JSON key "locale". Missing string keys stay
	 * empty.
	 */
	data class VersionDetails(

		@Expose
        @SerializedName("id")
		val id: String = "",

		@Expose
        @SerializedName("versionId")
		private val versionId: String = "",

		@Expose
        @SerializedName("locale")
		private val local: String = "",

		@Expose
        @SerializedName("title")
		private val title: String = "",

		@Expose
        @SerializedName("text")
		private val text: String = "",

		@Expose
        @SerializedName("disclaimer")
		private val disclaimer: String = ""
	)

	data class Consent(

		@Expose
        @SerializedName("id")
		private val id: String,

		@Expose
        @SerializedName("userId")
		private val userId: String,

		@Expose
        @SerializedName("decision")
		val decision: Boolean,

		@Expose
        @SerializedName("versionDetailsId")
		private val versionDetailsId: String,

		@Expose
        @SerializedName("collector")
		private val collector: String,

		@Expose
        @SerializedName("updatedAt")
		private val updatedAt: String
	)

}
