package com.ixdelin.mobile.module.common.listeners;

import com.ixdelin.mobile.module.common.models.Certification;

/**
 * Told once the member has passed the captcha.
 */
public interface CertificationCallback {
    void onCertified(Certification certification);
}
