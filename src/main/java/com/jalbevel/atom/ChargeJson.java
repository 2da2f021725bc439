/*
 * Holds a result code and a list of ChargeItem entries.
 */
package com.jalbevel.atom;

import java.util.ArrayList;

public class ChargeJson {
    String result_code;
    ArrayList<ChargeItem> appList;
}
