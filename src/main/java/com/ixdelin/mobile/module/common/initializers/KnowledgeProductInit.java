/*
 * When the knowledge_pay boolean resource is true, binds to ExoPlayerService and also starts it.
 * Once the connection arrives, it hands the bound service to the PlayerManager singleton. The
 * connection is kept in a field, so a repeated bind through the same instance is skipped while one
 * is held, and unbindService clears it.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.services.ExoPlayerService;
import com.ixdelin.mobile.module.common.utils.player.PlayerManager;

public class KnowledgeProductInit {

    /**
     * Non-null while this object holds a bind request; bindService creates it only when it is
     * null.
     */
    private ServiceConnection serviceConnection = null;
    private Intent serviceIntent = null;

    public void init(Context context) {
        initKnowledgeProduct(context);
    }

    private void initKnowledgeProduct(Context context) {
        if (context.getResources().getBoolean(CommonResources.BoolRes.knowledge_pay)) {
            bindService(context);
            // serviceIntent is assigned inside bindService, so bindService must run first. Started
            // as well as bound, the service stays running after an unbind, until it is stopped.
            context.startService(serviceIntent);
        }
    }

    private void bindService(Context context) {
        serviceIntent = new Intent(context, ExoPlayerService.class);
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast expects the service's onBind to return an
                    // ExoPlayerService.PlayerBinder.
                    PlayerManager.getInstance().setPlayerService(((ExoPlayerService.PlayerBinder) service).getService());
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindService(Context context) {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
}
