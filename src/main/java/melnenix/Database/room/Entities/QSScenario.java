package melnenix.Database.room.Entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnenix.TestModule.Model.QSScenarioType;

/**
 * A test script defined by the back end: its actions (QSActionFactory rows), timeout groups
 * (QSTimeoutGroup rows) and configuration (one qstScenarioconfiguration row) point at its row
 * {@link #getId() id} and are deleted with it. {@link #getObjectId() objectId} is the back end's
 * id: QSCycle.scenarioId holds it, and QSScenarioDao.getScenario looks scenarios up by it.
 * Only active scenarios are offered to the user; a download deactivates the old ones.
 * The actions, timeout groups and configuration are not columns: the reader fills them.
 */
@Entity(tableName = "QSScenario", indices = {@Index("objectId")})
public class QSScenario implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private long id;

    private long objectId;

    private String name;

    private QSScenarioType type;

    private boolean active = true;

    @Ignore
    private ArrayList<QSActionFactory> actions = new ArrayList<>();

    @Ignore
    private ArrayList<QSTimeoutGroup> timeoutGroups = new ArrayList<>();

    @Ignore
    private QSScenarioConfiguration configuration;

    public QSScenario() {
    }

    @Ignore
    public QSScenario(long objectId, String name, QSScenarioType type) {
        this.objectId = objectId;
        this.name = name;
        this.type = type;
    }

    /** The timeout groups whose first action is the action at {@code actionIndex}. */
    public List<QSTimeoutGroup> getTimeoutGroups(int actionIndex) {
        ArrayList<QSTimeoutGroup> groups = new ArrayList<>();
        if (timeoutGroups != null) {
            for (QSTimeoutGroup group : timeoutGroups) {
                if (group.getFrom() == actionIndex) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QSScenarioType getType() {
        return type;
    }

    public void setType(QSScenarioType type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ArrayList<QSActionFactory> getActions() {
        return actions;
    }

    public void setActions(ArrayList<QSActionFactory> actions) {
        this.actions = actions;
    }

    public ArrayList<QSTimeoutGroup> getTimeoutGroups() {
        return timeoutGroups;
    }

    public void setTimeoutGroups(ArrayList<QSTimeoutGroup> timeoutGroups) {
        this.timeoutGroups = timeoutGroups;
    }

    public QSScenarioConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(QSScenarioConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        return "QSScenario{id=" + id + ", objectId=" + objectId + ", name='" + name + "', type=" + type
                + ", active=" + active + ", actions=" + (actions == null ? 0 : actions.size()) + '}';
    }
}
