package qosi.fr.usingqosiframework.data.model;

/**
 * The fleet user DataManager holds (getFleetUSer / setFleetUSer); nothing in the app reads a
 * member of it yet.
 */
public class FleetUser {
    public FleetUser() {
    }
}
