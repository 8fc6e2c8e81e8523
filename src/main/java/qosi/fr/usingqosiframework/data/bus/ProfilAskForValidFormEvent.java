package qosi.fr.usingqosiframework.data.bus;

/** EventBus event asking an auth form to validate itself; type 1 is the sign-up form. */
public class ProfilAskForValidFormEvent {

    public static final int TYPE_SIGN_UP = 1;

    public int type;

    public ProfilAskForValidFormEvent(int type) {
        this.type = type;
    }
}
