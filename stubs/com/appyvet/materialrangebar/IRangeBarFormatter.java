// Small replacement for the range bar library's label formatter: only what the app calls.
package com.appyvet.materialrangebar;

public interface IRangeBarFormatter {

    /**
     * Returns the label drawn above a pin. RangeBar calls it on every draw, with the pin's value.
     */
    String format(String value);
}
