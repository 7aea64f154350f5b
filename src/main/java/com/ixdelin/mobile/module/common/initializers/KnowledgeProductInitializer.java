/*
 * App Startup initializer that logs, then creates a KnowledgeProductInit and runs it, which may
 * bind and start the player service. It declares no dependencies, so the startup framework decides
 * when it runs relative to the other initializers.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.Collections;
import java.util.List;

public class KnowledgeProductInitializer implements Initializer<KnowledgeProductInit> {
    @Override
    public KnowledgeProductInit create(@NonNull Context context) {
        ToastUtils2.info("KnowledgeProductInitializer 初始化");
        KnowledgeProductInit knowledgeProductInit = new KnowledgeProductInit();
        knowledgeProductInit.init(context);
        return knowledgeProductInit;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
