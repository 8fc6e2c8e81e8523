package qosi.fr.usingqosiframework.data.bus;

/**
 * Asks for a picker dialog over these values; the code (2 duration, 3 traffic, 4 test type) comes
 * back with the choice.
 */
public class ShowNumberPickerDialogEvent {
    public final String[] mArray;
    public final int mIntDef;

    public ShowNumberPickerDialogEvent(String[] mArray, int mIntDef) {
        this.mArray = mArray;
        this.mIntDef = mIntDef;
    }
}
