package com.ixdelin.mobile.module.common.listeners;

import com.ixdelin.mobile.module.common.models.Certification;

/**
 * Told the result the captcha page hands to the app's bridge.
 */
public interface CertificationListener {
    void onResult(Certification certification);
}
