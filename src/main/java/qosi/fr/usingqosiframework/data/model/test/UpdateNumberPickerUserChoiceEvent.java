package qosi.fr.usingqosiframework.data.model.test;

/**
 * A choice confirmed in a picker dialog: the index in the picker's array, and the picker's code
 * (2 duration, 3 traffic, 4 test type).
 */
public class UpdateNumberPickerUserChoiceEvent {
    public final int mPickerChoice;
    public final int mIntDef;

    public UpdateNumberPickerUserChoiceEvent(int mPickerChoice, int mIntDef) {
        this.mPickerChoice = mPickerChoice;
        this.mIntDef = mIntDef;
    }
}
