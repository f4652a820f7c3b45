package com.obromex.dd.networking.model;

import java.util.Date;
import java.util.List;

/** The driving alerts raised during one trip. */
public class AlertsSpec {
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }

    /** One alert: its type, time and place. */
    public static class Event {
        private Trip.EventType type;
        private Date time;
        private String address;

        public Trip.EventType getType() {
            return type;
        }

        public Date getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }
    }
}
