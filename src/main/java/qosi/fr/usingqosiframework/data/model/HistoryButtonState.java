package qosi.fr.usingqosiframework.data.model;

/**
 * The history list's sort button in use: its view id, whether the next click is the first on it
 * (which sorts descending), and its state (1 = descending, 0 = ascending).
 */
public class HistoryButtonState {
    private boolean firstClic;
    private int id;
    private int state;

    public HistoryButtonState(boolean firstClic, int id, int state) {
        this.firstClic = firstClic;
        this.id = id;
        this.state = state;
    }

    public boolean isFirstClic() {
        return firstClic;
    }

    public void setFirstClic(boolean firstClic) {
        this.firstClic = firstClic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
