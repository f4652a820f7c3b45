/*
 * Asks the server to send the activation again, with no body and a Boolean answer.
 */
package com.obromex.dd.networking.requests;

public class ResendActivationRequest extends JsonRequest<Boolean> {

    public ResendActivationRequest() {
        super(Boolean.class, "POST", "/activation/resend", null);
    }
}
