package core.privacy.agreement

import app.util.core.PrefsUtil

object PrivacyAgreement {
    /**
     * Whether the privacy agreement is in force; the analytics SDKs start only then. It holds from
     * the install until the user revokes it in the user centre.
     */
    @JvmStatic
    fun isAgreed(): Boolean = PrefsUtil.getBoolean("privacy_agreed", true)

    /**
     * Records whether the user accepts the agreement; revoking it sets false.
     */
    @JvmStatic
    fun setEnabled(agreed: Boolean) = PrefsUtil.put("privacy_agreed", agreed)
}
