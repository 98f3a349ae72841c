/*
 * Lists drone models, each tied to a string key, and maps a key back to its constant.
 */
package com.valdelix.baselibrary.model;

public enum DroneEnum {

    no_drone("no_drone"),
    drone1("drone1"),
    drone2("drone2"),
    drone3("drone3"),
    drone4("drone4"),
    drone5("drone5"),
    drone6("drone6"),
    drone7("drone7"),
    drone8("drone8"),
    drone9("drone9"),
    drone10("drone10"),
    drone11("drone11");



    private String drone;

    private DroneEnum(String drone){
        this.drone = drone;
    }

    public String getDrone() {
        return drone;
    }

    /**
     * An unknown key falls back to no_drone. A null str throws NullPointerException at the equals
     * call.
     */
    public static DroneEnum valueByString(String str){
        DroneEnum[] values = values();
        for (DroneEnum value : values){
            if (str.equals(value.getDrone())){
                return value;
            }
        }
        return DroneEnum.no_drone;
    }
}
