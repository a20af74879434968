/* Stand-in for the Tune SDK's TuneEventItem (outside code, not served by any registry). */
package com.tune;

public class TuneEventItem {
    public final String itemName;
    public int quantity;
    public double unitPrice;

    public TuneEventItem(String itemName) {
        this.itemName = itemName;
    }

    public TuneEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public TuneEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }
}
