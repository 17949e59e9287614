/*
 * Holds one fee-head row for PayNow's list: a category name and its amount, both kept as text and
 * never changed.
 */
package com.jalrovex.sandeep.PPSSector6;

public class PaynowDetailedData {

    private String   Category,AmountPaid;

    public PaynowDetailedData(String category, String amountpaid) {
        this.Category =category;
        this.AmountPaid = amountpaid;

    }
    public String getCategory() {
        return Category;
    }
    public String getAmountPaid() {return AmountPaid;}


}
