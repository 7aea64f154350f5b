// Stand-in for the MaxLeap IM SDK (not served): an IM client with no server. Login succeeds locally with the client
// id of its options, message listeners are kept, and no message ever arrives.
package com.maxleap.im;

import com.maxleap.im.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class MLParrot {

    private static final MLParrot instance = new MLParrot();
    private IMSocketService.Options options;
    private final List<DataHandler<Message>> messageHandlers = new ArrayList<>();

    public static MLParrot getInstance() {
        return instance;
    }

    public boolean isInited() {
        return options != null;
    }

    public IMSocketService.Options getBaseOptions() {
        return new IMSocketService.Options();
    }

    public void initWithCustomOptions(IMSocketService.Options options) {
        this.options = options;
    }

    public void login(DataHandler<String> handler) {
        if (options == null) {
            handler.onError(new ParrotException("MLParrot is not initialized"));
        } else {
            handler.onSuccess(options.client);
        }
    }

    public void onMessage(DataHandler<Message> handler) {
        if (!messageHandlers.contains(handler)) {
            messageHandlers.add(handler);
        }
    }

    public void offMessage(DataHandler<Message> handler) {
        messageHandlers.remove(handler);
    }

    public void logOut(String installationId, DataHandler<Void> handler) {
        handler.onSuccess(null);
    }

    public void destroy() {
        options = null;
        messageHandlers.clear();
    }
}
