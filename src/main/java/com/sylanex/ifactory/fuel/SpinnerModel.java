/*
 * Holds three strings for one tank choice; all three are given to the constructor and can be
 * replaced through setters, with nothing parsed or checked.
 */
package com.sylanex.ifactory.fuel;

class SpinnerModel {
    private String tank_id;
    private String level;
    private String tank_name;

    /**
     * Stores the arguments as given, nulls included.
     */
    public SpinnerModel(String tank_id, String level, String tank_name) {
        this.tank_id = tank_id;
        this.level = level;
        this.tank_name = tank_name;
    }

    public String getTank_id() {
        return tank_id;
    }

    public void setTank_id(String tank_id) {
        this.tank_id = tank_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTank_name() {
        return tank_name;
    }

    public void setTank_name(String tank_name) {
        this.tank_name = tank_name;
    }
}
