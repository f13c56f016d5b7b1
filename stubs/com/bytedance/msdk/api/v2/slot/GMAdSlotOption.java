// Stand-in for the mediation ad SDK: a network's option of an ad slot (Baidu's, GDT's).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotOption {
    public static class Builder {
        public GMAdSlotOption build() {
            return new GMAdSlotOption();
        }
    }
}
