// Stand-in for the in-app billing library behind com.b.a.a.a (a purchase's details), under the names the app reads.
package com.b.a.a.a;

import java.util.Date;

/** A purchase's details: e.c.h is auto-renewing and e.c.d the purchase time. */
public class h {
    public final PurchaseInfo e;

    public h(boolean autoRenewing, Date purchaseTime) {
        this.e = new PurchaseInfo(new PurchaseData(autoRenewing, purchaseTime));
    }

    public static class PurchaseInfo {
        public final PurchaseData c;

        public PurchaseInfo(PurchaseData c) {
            this.c = c;
        }
    }

    public static class PurchaseData {
        /** Auto-renewing. */
        public final boolean h;
        /** Purchase time. */
        public final Date d;

        public PurchaseData(boolean autoRenewing, Date purchaseTime) {
            this.h = autoRenewing;
            this.d = purchaseTime;
        }
    }
}
