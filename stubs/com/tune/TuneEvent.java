/* Stand-in for the Tune SDK's TuneEvent (outside code, not served by any registry): one event and its values. */
package com.tune;

import java.util.List;

public class TuneEvent {
    public final String name;
    public int level;
    public List<TuneEventItem> eventItems;
    public double revenue;
    public String currencyCode, advertiserRefId;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withLevel(int level) {
        this.level = level;
        return this;
    }

    public TuneEvent withEventItems(List<TuneEventItem> eventItems) {
        this.eventItems = eventItems;
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        this.advertiserRefId = advertiserRefId;
        return this;
    }
}
