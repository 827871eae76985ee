package com.brisanor.android.cmn.network;

/**
 * A request that can run on the calling thread or in the background, reporting to a completion
 * handler on the main thread.
 */
public interface INetworkRequest {

    interface CompletionHandler {
        void onSuccess(Object data);

        void onError(Exception error);
    }

    void run() throws Exception;

    void runWithCompletionHandler(CompletionHandler completionHandler);

    void cancel();
}
