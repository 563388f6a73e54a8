// Stand-in for the Tencent chat UI module's MessageEvent: the observable that screens listen on
// for new messages. clear() (on logout) drops every listener.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class MessageEvent extends Observable {
    private static final MessageEvent INSTANCE = new MessageEvent();

    public static MessageEvent getInstance() {
        return INSTANCE;
    }

    public void clear() {
        deleteObservers();
    }
}
