/* Stand-in for an Adjust event (see Adjust): its token, and the revenue with its currency. */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    float revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(float revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
