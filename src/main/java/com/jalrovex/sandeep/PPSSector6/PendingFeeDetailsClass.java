/*
 * Holds one pending-fee row: serial number, student name, class, admission number and pending
 * amount, all as strings and never changed after construction.
 */
package com.jalrovex.sandeep.PPSSector6;

public class PendingFeeDetailsClass {

    private String SerialNo,AdmissionNo,StudentName,StudentClass,AmountPending;

    /**
     * Parameter order differs from the field order: the admission number comes fourth, after the
     * class.
     */
    public PendingFeeDetailsClass(String SerialNo,String StudentName,String StudentClass,
                                  String AdmissionNo,String AmountPending) {
        this.SerialNo =SerialNo;
        this.AdmissionNo = AdmissionNo;
        this.StudentName = StudentName;
        this.StudentClass = StudentClass;
        this.AmountPending = AmountPending;

    }
    public String getSerialNo() {
        return SerialNo;
    }
    public String getAdmissionNo() {return AdmissionNo;}
    public String getStudentName() {return StudentName;}
    public String getStudentClass() {return StudentClass;}
    public String getAmountPending(){return AmountPending;}
}
