/*
 * Stores a test action template, made of an action type and a resource, as a Room entity tied to a
 * scenario, and turns it into a runnable QSAction. A set of QSActionConfiguration objects is kept
 * only in memory. bestConfiguration searches it for one matching the current network family and
 * falls back to the one flagged as default. generateAction then builds the action from the chosen
 * configuration, using the resource as given or resolving it into a URL through generateBaseUrl,
 * which may fall back to a server's URL. Deleting the parent scenario deletes its rows through the
 * cascading foreign key.
 */
package melnenix.Database.room.Entities;

import android.util.Log;
import android.util.Patterns;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationDownload;
import melnenix.TestModule.Model.Exceptions.QSActionFactoryError;
import melnenix.TestModule.Model.Exceptions.QSActionFactoryException;
import melnenix.TestModule.Model.QSAction;
import melnenix.TestModule.Model.QSActionType;
import melnenix.TestModule.Model.QSNetworkFamily;

/**
 * The index on idScenario serves the foreign key, so cascading deletes and lookups by scenario
 * need not scan the table.
 */
@Entity(tableName = "QSActionFactory",
        foreignKeys = @ForeignKey(entity = QSScenario.class, parentColumns = "id", childColumns = "idScenario", onDelete = ForeignKey.CASCADE),
        indices = {@Index("idScenario")})
public class QSActionFactory implements Serializable {

    // Starting at 0 lets Room treat the row as new and assign the id on insert.
    @PrimaryKey(autoGenerate = true)
    long id = 0;
    long idScenario;

    // Actions built by generateAction take their object id from the chosen configuration, not from
    // this field.
    long objectId;
    QSActionType type = null;
    String resource;

    // Not persisted: a factory read back through the no-arg constructor has null configurations
    // until setConfigurations is called, and both configuration lookups iterate this set.
    @Ignore
    Set<QSActionConfiguration> configurations;

    @Ignore
    QSActionConfiguration defaultConfiguration = null;

    public QSActionFactory() {
    }

    @Ignore
    public  QSActionFactory (long idObject, QSActionType type, String resource, Set<QSActionConfiguration> configurations)
    {
        this.objectId = idObject;
        this.type = type;
        this.resource = resource;
        this.configurations = configurations;
        // Computed eagerly, so configurations must be non-null when this constructor runs.
        this.defaultConfiguration = obtainDefaultConfiguration();
    }

    /*----------------  Methodes -----------------*/

    public  QSActionConfiguration obtainDefaultConfiguration(){
        // Returns the first configuration flagged isDefault; when several are flagged, which one
        // wins depends on the set's iteration order, and null means none is flagged.
        for(QSActionConfiguration idConf: configurations){
            if (idConf.isDefault){
                return idConf;
            }
        }
        return null;
    }

    public QSActionConfiguration bestConfiguration(QSNetworkFamily techno) throws QSActionFactoryException {
        // The default is cached on first use and not recomputed while non-null.
        if (defaultConfiguration == null)
        {
            defaultConfiguration = obtainDefaultConfiguration();
        }

        // A configuration for the requested network family takes priority over the default, even
        // when another configuration is flagged default.
        for(QSActionConfiguration idConf: configurations){
            if (idConf.getTechno() == techno){
                return idConf;
            }
        }
        // Throws only when no configuration matches and none is flagged default.
        if (defaultConfiguration == null)
        {
            throw new QSActionFactoryException(QSActionFactoryError.noConfigurationFound,"unable to find any configuration for testing");
        }
        return defaultConfiguration;
    }

    public QSAction generateAction(QSActionConfiguration conf, QSServer server, QSServer serverLN )
            throws QSActionFactoryException {
        // A factory loaded without a type cannot produce an action.
        if (type == null)
        {
            throw new QSActionFactoryException(QSActionFactoryError.unreadableConfiguration,"no readable configuration found");
        }
        QSAction result = null;
        switch(type) {
            case request:
                result = new QSAction(conf.getObjectId(), this.type, resource, conf.getTimeout(),
                        conf.getWaitDuration(), conf.isEndlessMode(), conf.getExtra());
                break;
            case uploadGenerated:
            case uploadEmbedded:
                // Uploads target the resolved URL, which is null when the resource is not a URL
                // and the server has none.
                Log.v("QSActionFactory ", "generateBaseUrl ---> "+generateBaseUrl(server));
                result = new QSAction(conf.getObjectId(), this.type, generateBaseUrl(server), conf.getTimeout(),
                        conf.getWaitDuration(), conf.isEndlessMode(), conf.getExtra());
                break;
            case download:
                String generatedUrl = generateBaseUrl(server);
                String baseUrl = generateBaseUrl(server);
                // The cast requires a download configuration to carry a
                // QSExtraConfigurationDownload extra.
                QSExtraConfigurationDownload currentExtraDownload = (QSExtraConfigurationDownload)conf.getExtra();
                // File name and extension are appended to the base; if the name is non-empty and
                // the base lacks a trailing slash, the URL is rebuilt with one, so a base ending
                // in /files with name f and extension .bin ends in /files/f.bin either way.
                generatedUrl += currentExtraDownload.getFilename()+currentExtraDownload.getFileExtension();
                if (!currentExtraDownload.getFilename().isEmpty() && baseUrl.charAt(baseUrl.length()-1) != '/') {
                    generatedUrl = generateBaseUrl(server) + "/" + currentExtraDownload.getFilename()+currentExtraDownload.getFileExtension();
                }
                Log.v("QSActionFactory ", "generatedUrl ---> "+generatedUrl);
                result = new QSAction(conf.getObjectId(), this.type, generatedUrl , conf.getTimeout(),
                        conf.getWaitDuration(), conf.isEndlessMode(),conf.getExtra());
                break;
            case streaming:
                // Streaming resolves against the main server when it reports video support,
                // otherwise against serverLN.
                if (server.getVideo()){
                    Log.v("QSActionFactory ", "generateBaseUrl ---> "+generateBaseUrl(server));
                    result = new QSAction(conf.getObjectId(), this.type, generateBaseUrl(server), conf.getTimeout(),
                            conf.getWaitDuration(), conf.isEndlessMode(), conf.getExtra());
                }else{
                    Log.v("QSActionFactory ", "generateBaseUrl ---> "+generateBaseUrl(serverLN));
                    result = new QSAction(conf.getObjectId(), this.type, generateBaseUrl(serverLN), conf.getTimeout(),
                            conf.getWaitDuration(), conf.isEndlessMode(), conf.getExtra());
                }

                break;
            case latency:
                Log.v("QSActionFactory ", "generateBaseUrl ---> "+generateBaseUrl(server));
                result = new QSAction(conf.getObjectId(), this.type,  generateBaseUrl(server), conf.getTimeout(),
                        conf.getWaitDuration(), conf.isEndlessMode(), conf.getExtra());
                break;
            case tvLive:
            // These types use the resource verbatim; a type with no case here leaves result null.
            case stream:
            case youtube:
            case audioLive:
            case web:
            case ping:
            case pingTCP:
            case wait:
            case sms:
            case call:
            case twitterPost:
                result = new QSAction(conf.getObjectId(), this.type, resource, conf.getTimeout(),
                        conf.getWaitDuration(), conf.isEndlessMode(), conf.getExtra());
                break;
        }

        return result;
    }


    /*
    Cette méthode se charge de créer une URL qui va s'appuyer sur <resource>,mais elle va rajouter
    quelques informations si necessaire+
     */

    private String generateBaseUrl(QSServer server){
        try {
            if (!Patterns.IP_ADDRESS .matcher(resource).matches()) {
                new URL(resource);
                return resource;
            } else {
                new URL("https://" + resource);
                return "https://" + resource;
            }
        } catch (MalformedURLException ex) {
            // A resource that is not a complete URL, such as a path, is appended as text to the
            // server's URL, with no slash inserted between them.
            try {
                URL serverURL = server.getUrl();
                if (serverURL != null) {
                    URL urlTemplate = new URL(serverURL.toExternalForm() + resource);
                    return String.valueOf(urlTemplate);
                } else {
                    // null means no URL could be built, and it is passed on into the QSAction as
                    // is.
                    return null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public String toString() {
        // Leaves out id and idScenario, showing only the action definition and its configurations.
        return "QSActionFactory{" +
                "objectId=" + objectId +
                ", type=" + type +
                ", resource='" + resource + '\'' +
                ", configurations=" + configurations +
                ", defaultConfiguration=" + defaultConfiguration +
                '}';
    }
    /*----------------  Getters et Setters ---------------------*/

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdScenario() {return idScenario;
    }

    public void setIdScenario(long idScenario) {this.idScenario = idScenario;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public QSActionType getType() {
        return type;
    }

    public void setType(QSActionType type) {
        this.type = type;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public Set<QSActionConfiguration> getConfigurations() {
        return configurations;
    }

    // Does not reset defaultConfiguration, so a default cached from an earlier set stays in use.
    public void setConfigurations(Set<QSActionConfiguration> configurations) {
        this.configurations = configurations;
    }

    public QSActionConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public void setDefaultConfiguration(QSActionConfiguration defaultConfiguration) {
        this.defaultConfiguration = defaultConfiguration;
    }
}
