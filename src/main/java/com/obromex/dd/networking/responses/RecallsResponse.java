/*
 * Wraps a vehicle's recalls. The wrapper and both lists are null when absent.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.Recall;

import java.util.List;

public class RecallsResponse {
    private Recalls recalls;

    public Recalls getRecalls() {
        return recalls;
    }

    /** A vehicle's open recalls and the ones already dealt with. */
    public static class Recalls {
        private List<Recall> current;
        private List<Recall> history;

        public List<Recall> getCurrent() {
            return current;
        }

        public List<Recall> getHistory() {
            return history;
        }
    }
}
