package qosi.fr.usingqosiframework.data.bus;

/** EventBus event posted by an auth form: whether its content is valid. */
public class ProfilFormValidatedEvent {

    public final boolean valid;

    public ProfilFormValidatedEvent(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
