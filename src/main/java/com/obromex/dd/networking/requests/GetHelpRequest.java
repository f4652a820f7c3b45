/*
 * Fetches the help content with a plain GET and returns the body as a String.
 */
package com.obromex.dd.networking.requests;

public class GetHelpRequest extends JsonRequest<String> {

    public GetHelpRequest() {
        super(String.class, "GET", "/help", null);
    }
}
