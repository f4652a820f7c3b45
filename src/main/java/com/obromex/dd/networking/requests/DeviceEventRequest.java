/*
 * Posts a device event as the JSON body to the events path and reads the reply as a String.
 */
package com.obromex.dd.networking.requests;

import com.obromex.ubi.DeviceEvent;

public class DeviceEventRequest extends JsonRequest<String> {

    public DeviceEventRequest(DeviceEvent event) {
        super(String.class, "POST", "/events", event);
    }
}
