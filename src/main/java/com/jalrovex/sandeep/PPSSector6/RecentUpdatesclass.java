/*
 * Holds one recent-update row (its date, type, author and description) as strings set in the
 * constructor and read through getters, with no parsing or checks.
 */
package com.jalrovex.sandeep.PPSSector6;

public class RecentUpdatesclass {

    private String Date, Type, UpdatedBy, Description;

    public RecentUpdatesclass(String date, String type, String updatedby, String description) {
        this.Date = date;
        this.Type = type;
        this.UpdatedBy = updatedby;
        this.Description = description;
    }
    public String getDate() {return Date;}
    public String getType() {return Type;}
    public String getUpdatedBy() {return UpdatedBy;}
    public String getDescription() {return Description;}
}
