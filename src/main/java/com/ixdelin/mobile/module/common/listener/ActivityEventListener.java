package com.ixdelin.mobile.module.common.listener;

import android.content.Intent;

/**
 * Lets a helper follow the life of the BaseActivity it is set on.
 */
public interface ActivityEventListener {

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
