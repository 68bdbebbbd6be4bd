/*
 * Runs on ProtocolThread and carries out queued ad requests one after another. For each pass it
 * sends a command and then blocks for up to 28 seconds on currentAd, until the AdProtocol handlers
 * finish it or fail it. Each finished ad is delivered to observers. A request that arrives while
 * the state is not IDLE is dropped.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.cache.ResourceCache;
import com.bravator.sdk.protocol.ad.AdData;
import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.ErrorLogger;
import com.bravator.sdk.protocol.cmd.WQCommandContent;

final class RequestHandler extends Handler {
    private ProtocolThread owner;

    RequestHandler(ProtocolThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message m) {
        try {
            if (this.owner.protocol.state == ProtocolState.IDLE) {
                PendingRequest request = (PendingRequest) m.obj;
                String key = request.getKey();
                CommandType commandType = request.getType();
                int count = request.getCount();
                String requestKey = key;
                boolean fetchedOne = false;
                // While requests are not allowed, a multi-ad request is dropped, but a single one
                // still runs.
                if (!this.owner.protocol.isRequestAllowed() && count > 1) {
                    count = 0;
                }
                WQCommandContent command;
                // Each pass fetches one ad. The first GET_AD pass runs in FIRST_AD and later
                // passes send GET_NEXT_AD, so a count of 3 with GET_AD sends GET_AD and then
                // GET_NEXT_AD twice.
                while (count > 0) {
                    this.owner.protocol.state = ProtocolState.NEXT_AD;
                    this.owner.protocol.transferData.resetSequence();
                    CommandType requestType;
                    if (fetchedOne && commandType == CommandType.enum_CMD_GET_AD) {
                        requestType = CommandType.enum_CMD_GET_NEXT_AD;
                    } else {
                        if (!fetchedOne && commandType == CommandType.enum_CMD_GET_AD) {
                            this.owner.protocol.state = ProtocolState.FIRST_AD;
                            // firstAdKey is recorded once, from the first GET_AD this protocol
                            // serves.
                            if (this.owner.protocol.firstAdKey.trim().length() == 0) {
                                this.owner.protocol.firstAdKey = key;
                            }
                        }
                        requestType = commandType;
                    }
                    // A new AdData for each pass; the handlers fill and notify this object, and
                    // the wait below is on it.
                    this.owner.protocol.currentAd = new AdData();
                    command = PendingRequest.buildCommand(requestType, requestKey);
                    AdData data = this.owner.protocol.currentAd;
                    synchronized (data) {
                        this.owner.protocol.setNotIdle();
                        this.owner.protocol.sendAction(command);
                        // The send happens inside the synchronized block, so a quick response
                        // cannot notify before the wait begins; the wait ends on a notify or after
                        // 28 seconds.
                        this.owner.protocol.currentAd.wait(28000);
                        // RetryHandler calls markComplete(true) after a reconnect; such a pass is
                        // not counted and the fetch restarts as GET_AD with firstAdKey. Otherwise
                        // the ad is delivered unless it is an HTTP resource, and count drops by
                        // one.
                        if (!this.owner.protocol.currentAd.isComplete()) {
                            if (!this.owner.protocol.currentAd.isHttpResource()) {
                                this.owner.protocol.manager.notifyAd(this.owner.protocol.currentAd);
                            }
                            count--;
                            requestKey = key;
                            fetchedOne = true;
                        } else {
                            requestKey = this.owner.protocol.firstAdKey;
                            commandType = CommandType.enum_CMD_GET_AD;
                            fetchedOne = false;
                        }
                        this.owner.protocol.resetSession();
                    }
                }
                // Old cached files are trimmed only after GET_NEXT_AD requests.
                this.owner.protocol.state = ProtocolState.IDLE;
                if (commandType == CommandType.enum_CMD_GET_NEXT_AD) {
                    ResourceCache.trimOldFiles(this.owner.protocol.getContext());
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }
}
