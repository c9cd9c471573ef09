package com.lorvatro.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus the screens and the player share.
 */
public class EventBusHelper {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
