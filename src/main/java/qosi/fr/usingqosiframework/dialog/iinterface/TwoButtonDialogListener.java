package qosi.fr.usingqosiframework.dialog.iinterface;

/** The two buttons of a dialog; intDef tells which use of the dialog they belong to. */
public interface TwoButtonDialogListener {
    void onValidButtonClick(int intDef);

    void onCancelButtonClick(int intDef);
}
