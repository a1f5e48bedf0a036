// Stand-in for the unavailable Azure Notification Hubs SDK: only the members this app calls.
package com.microsoft.windowsazure.messaging;

/**
 * A device registration on a notification hub, as assigned by the server.
 */
public class Registration {

    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
