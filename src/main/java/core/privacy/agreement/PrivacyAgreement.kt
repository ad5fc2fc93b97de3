package core.privacy.agreement

import app.util.core.PrefsUtil

object PrivacyAgreement {
    /**
     * Whether the user has accepted the privacy agreement; the analytics SDKs start only after.
     */
    @JvmStatic
    fun isAgreed(): Boolean = PrefsUtil.getBoolean("privacy_agreed")

    /**
     * Records whether the user accepts the agreement; revoking it sets false.
     */
    @JvmStatic
    fun setEnabled(agreed: Boolean) = PrefsUtil.put("privacy_agreed", agreed)
}
