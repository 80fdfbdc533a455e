package app.core

import android.content.Context

/**
 * Store for the user's credentials. Typically used to persist the credentials.
 *
 */
class CredentialStore {
    /**
     * Both fields stay null until init runs, so clear, save and load throw NullPointerException if
     * called before it.
     */
    private var cipher: KeystoreCipher? = null
    private var context: Context? = null

    /**
     * Clear the storage
     */
    fun clear() {
        val plainStorage = context!!.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
        // Blanks the entries with plain empty strings rather than removing the keys or encrypting
        // the values.
        plainStorage.edit()
                .putString(EMAIL_KEY, "")
                .putString(PASSWORD_KEY, "")
                .apply()
    }

    /**
     * Save credentials
     *
     * @param credentials the credentials
     */
    fun save(credentials: Credentials) {
        val plainStorage = context!!.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
        plainStorage.edit()
                .putString(EMAIL_KEY, cipher!!.encrypt(credentials.username))
                .putString(PASSWORD_KEY, cipher!!.encrypt(credentials.password))
                .apply()
    }

    /**
     * Load the credentials from the storage.
     *
     * @return The credentials.
     */
    fun load(): Credentials {
        val plainStorage = context!!.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
        // A missing key falls back to an empty string, which goes to decrypt like any stored
        // value.
        return Credentials()
                .withUsername(cipher!!.decrypt(plainStorage.getString(EMAIL_KEY, "")))
                .withPassword(cipher!!.decrypt(plainStorage.getString(PASSWORD_KEY, "")))
    }

    /**
     * Initialize the Store with a working [Context]
     *
     * @param context the [Context] to use
     */
    fun init(context: Context) {
        this.context = context
        cipher = KeystoreCipher(context, "<CREDENTIAL_CIPHER_KEY>")
    }

    companion object {
        /**
         * Renaming these keys or the store name makes load ignore credentials saved earlier.
         */
        private const val EMAIL_KEY = "DFREEEZE_EMAIL_KEY"
        private const val PASSWORD_KEY = "DFREEEZE_PASS"
        private const val STORE_NAME = "DFreeezeCredentialPrefStore"
        /**
         * Shared instance, which needs init before its first use.
         */
        @JvmStatic
        val default = CredentialStore()

        @JvmStatic
        fun getInstance() = default
    }
}
