package melnenix.Database.room.Entities;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfiguration;
import melnenix.TestModule.Model.QSNetworkFamily;

/**
 * The parameters of one action (QSActionFactory) for one network family ({@link #getTechno()}),
 * or for any family when {@link #isDefault} is set. Timeout and wait are in seconds. Rows point at
 * their action factory's row id and are deleted with it (cascade). The extra configuration is
 * stored by ExtraConfigurationConverter.
 */
@Entity(
        tableName = "QSActionConfiguration",
        foreignKeys = @ForeignKey(
                entity = QSActionFactory.class,
                parentColumns = "id",
                childColumns = "idActionFactory",
                onDelete = ForeignKey.CASCADE),
        indices = {@Index("idActionFactory")})
public class QSActionConfiguration implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private long id;

    /** Row id of the action factory (QSActionFactory.id). */
    private long idActionFactory;

    private long objectId;

    private QSNetworkFamily techno;

    private long timeout;

    private long waitDuration;

    private boolean endlessMode;

    /** The configuration used when none matches the current network family (read as a field by QSActionFactory). */
    public boolean isDefault;

    private QSExtraConfiguration extra;

    public QSActionConfiguration() {
    }

    @Ignore
    public QSActionConfiguration(long objectId, QSNetworkFamily techno, long timeout, long waitDuration,
                                 boolean endlessMode, boolean isDefault, QSExtraConfiguration extra) {
        this.objectId = objectId;
        this.techno = techno;
        this.timeout = timeout;
        this.waitDuration = waitDuration;
        this.endlessMode = endlessMode;
        this.isDefault = isDefault;
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdActionFactory() {
        return idActionFactory;
    }

    public void setIdActionFactory(long idActionFactory) {
        this.idActionFactory = idActionFactory;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public QSNetworkFamily getTechno() {
        return techno;
    }

    public void setTechno(QSNetworkFamily techno) {
        this.techno = techno;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getWaitDuration() {
        return waitDuration;
    }

    public void setWaitDuration(long waitDuration) {
        this.waitDuration = waitDuration;
    }

    public boolean isEndlessMode() {
        return endlessMode;
    }

    public void setEndlessMode(boolean endlessMode) {
        this.endlessMode = endlessMode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public QSExtraConfiguration getExtra() {
        return extra;
    }

    public void setExtra(QSExtraConfiguration extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "QSActionConfiguration{id=" + id + ", objectId=" + objectId + ", techno=" + techno
                + ", timeout=" + timeout + ", waitDuration=" + waitDuration + ", endlessMode=" + endlessMode
                + ", isDefault=" + isDefault + ", extra=" + extra + '}';
    }
}
