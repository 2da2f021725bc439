/*
 * Holds an ad name, aid and hash; AtomUnity builds one to carry the aid and hash into Atom.init.
 */
package com.jalbevel.atom;

public class ChargeItem {
    String adcName;
    String aid;
    String adcHash;

    public ChargeItem() {
    }

    public ChargeItem(String adcName, String aid, String adcHash) {
        this.adcName = adcName;
        this.aid = aid;
        this.adcHash = adcHash;
    }

    @Override
    public String toString() {
        return "충전 : " + adcName;
    }
}
