/*
 * Maps seven automatic-delete periods to ints whose order field equals each constant's position,
 * so toInt and fromInt round-trip.
 */
package com.brisanor.android.lcmn.enums;

public enum  AutomaticDeleteValue {
    NONE(0),
    ONE_WEEK(1),
    ONE_MONTH(2),
    TWO_MONTH(3),
    THREE_MONTHS(4),
    SIX_MONTHS(5),
    ONE_YEAR(6);

    //region Constructors

    AutomaticDeleteValue(int order){
        this.order = order;
    }

    //endregion

    //region Properties

    private int order;

    //endregion

    //region Methods

    public int toInt(){
        return order;
    }

    public static AutomaticDeleteValue fromInt(int code){
        AutomaticDeleteValue result = AutomaticDeleteValue.NONE;

        try {
            // Indexes values() by position, not by the order field. An out-of-range code, such as
            // 7 or -1, throws, is printed, and yields NONE.
            result = AutomaticDeleteValue.values()[code];
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    //endregion
}
